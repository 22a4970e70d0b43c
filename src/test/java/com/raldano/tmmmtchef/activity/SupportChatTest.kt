package com.raldano.tmmmtchef.activity

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.Uri
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.animation.Transformation
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.navigation.NavigationView
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.TestSupport
import com.raldano.tmmmtchef.db.getBadgeFromDB
import com.raldano.tmmmtchef.db.getUserProfileFromDB
import com.raldano.tmmmtchef.db.saveSupportBadgeToDB
import com.raldano.tmmmtchef.dialog.AudioPlayerDialog
import com.raldano.tmmmtchef.dialog.AudioRecordingDialog
import com.raldano.tmmmtchef.dialog.ChatSupportDialogActivity
import com.raldano.tmmmtchef.service.ApiModule
import com.stfalcon.chatkit.messages.MessagesList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import push.manager.PushManager
import stubs.api.ApiStandIn

/** J15 support chat from the drawer, J16 the support pop-up a "livechat" push opens. */
@RunWith(RobolectricTestRunner::class)
class SupportChatTest {

    /**
     * A getter, so each access reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Controllers of every activity opened in a test, kept so `closeChats` can end them in reverse
     * order.
     */
    private val opened = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        TestSupport.startApi()
        TestSupport.logIn()
        // Storage and audio are granted ahead, so attachments and voice recording do not stop for
        // a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
    }

    @After
    fun closeChats() = opened.reversed().forEach { it.pause().stop().destroy() } // turns the push dialog back on

    @Test
    fun supportChatFromTheDrawer() {
        // Posted before the screen opens, so the message must come from the conversation's
        // history.
        ApiStandIn.postChatMessage("support", "Welcome, Chef Omar")
        // A badge of 3 that opening the chat screen must reset to 0.
        saveSupportBadgeToDB(3)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { TestSupport.idle() }
        home.onNavigationItemSelected(home.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.live_chat))
        // Started intents are drained until one names a component, which skips the ones with no
        // component.
        val intent = generateSequence { shadowOf(home).nextStartedActivity }.first { it.component != null }
        val chat = open(ChatSupportActivity::class.java, intent)
        assertEquals(0, getBadgeFromDB()!!.supportCount)
        shows(chat, "Welcome, Chef Omar")

        send(chat, "Printer is offline")
        // A text message is stored with media "0"; photos use "2" and voice notes "1".
        assertEquals(listOf("Printer is offline", "0"), last())
        ApiStandIn.postChatMessage("support", "Please restart it")
        shows(chat, "Please restart it")

        sendPhotoAndVoice(chat)

        // a support push while the screen is open opens no pop-up
        shadowOf(app).clearNextStartedActivities()
        // With the full chat screen open, a support push starts no pop-up activity.
        livechatPush()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun supportPopUpFromALivechatPush() {
        ApiStandIn.postChatMessage("support", "Is branch Olaya open today?")
        livechatPush()
        // The push raises the support badge to 1 before any screen opens; opening the pop-up
        // resets it.
        assertEquals(1, getBadgeFromDB()!!.supportCount)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ChatSupportDialogActivity::class.java.name, intent.component!!.className)
        // The pop-up is started from outside an activity, so it needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        val popUp = open(ChatSupportDialogActivity::class.java, intent)
        assertEquals(0, getBadgeFromDB()!!.supportCount)
        shows(popUp, "Is branch Olaya open today?")
        send(popUp, "Yes, until midnight")
        assertEquals(listOf("Yes, until midnight", "0"), last())
        ApiStandIn.postChatMessage("support", "hours.mp4", "1")
        TestSupport.idleUntil { TestSupport.chatTexts(popUp).contains("Voice message") }
        assertEquals(Gravity.LEFT, voiceRow(popUp).gravity and Gravity.HORIZONTAL_GRAVITY_MASK) // incoming layout
        // The pop-up is taken out of `opened` and destroyed, so only the full screen remains for
        // the next push.
        opened.removeAt(0).pause().stop().destroy()

        // disabled while the full screen is open: with the app in the background, a notification instead
        open(ChatSupportActivity::class.java, Intent(app, ChatSupportActivity::class.java)).also { opened.last().pause() }
        livechatPush()
        assertNull(shadowOf(app).nextStartedActivity)
        // `single` fails unless exactly one notification was posted, and its tap opens the full
        // chat screen.
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals(ChatSupportActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun attachmentChoicesAndTheirPermissions() {
        val popUp = open(ChatSupportDialogActivity::class.java, Intent(app, ChatSupportDialogActivity::class.java))
        // no location in support chats; FILE is the gallery
        assertEquals(View.GONE, TestSupport.attach(popUp, R.id.uiLlFile).findViewById<View>(R.id.uiLlLocation).visibility)
        // The FILE choice starts a gallery pick with ACTION_GET_CONTENT, for a result.
        val pick = shadowOf(popUp).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)

        // the camera asks first; a denial says so, a grant opens the camera
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        TestSupport.attach(popUp, R.id.uiLlCamera)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle(200)
        val asked = shadowOf(popUp).lastRequestedPermission
        // The request code must be 3300, because the same code is used below to deliver the
        // results.
        assertEquals(3300, asked.requestCode)
        // The results array matches the requested permissions one for one, all denied.
        popUp.onRequestPermissionsResult(3300, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        TestSupport.idle(500)
        assertTrue(TestSupport.texts(popUp).contains(popUp.getString(R.string.msg_permission_denied_for_camera)))
        popUp.onRequestPermissionsResult(3300, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // Granting the same request opens the camera capture intent.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(popUp).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun supportTypingVoiceAndPhotoMessages() {
        val chat = open(ChatSupportActivity::class.java, Intent(app, ChatSupportActivity::class.java))
        val subtitle = chat.findViewById<View>(R.id.uiTvSubtitle)
        ApiStandIn.postChatMessage("support", "menu.jpg", "2")
        // Media "2" makes this a photo message; the wait ends when the list shows one item.
        TestSupport.idleUntil { shown(chat) == 1 }
        ApiStandIn.chatTyping("support", true)
        // A typing signal from support shows the subtitle, and the next arriving message hides it.
        TestSupport.idleUntil { subtitle.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, subtitle.visibility)
        ApiStandIn.postChatMessage("support", "reply.mp4", "1")
        TestSupport.idleUntil { shown(chat) == 2 }
        assertEquals(View.GONE, subtitle.visibility)

        // support's voice note in the incoming (left) layout; a tap plays it, a tap on the photo shows it
        assertEquals(Gravity.LEFT, voiceRow(chat).gravity and Gravity.HORIZONTAL_GRAVITY_MASK)
        var player: MediaPlayer? = null
        // Every media file reports a 4000 ms duration, and the created player is captured so the
        // test can read whether it is playing.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(4000, 0) }
        // EMULATE makes calls made in the wrong player state behave as on a device, so stop before
        // play does not fail the test.
        ShadowMediaPlayer.setCreateListener { p, shadow -> player = p; shadow.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE }
        voiceRow(chat).performClick()
        TestSupport.idle(500)
        assertTrue(chat.supportFragmentManager.fragments.any { it is AudioPlayerDialog })
        // stop before ever playing, then play
        TestSupport.dialogView(chat).findViewById<View>(R.id.uiLlStop).performClick()
        TestSupport.dialogView(chat).findViewById<View>(R.id.uiLlPlay).performClick()
        assertTrue(player!!.isPlaying)
        // The photo row is the one without a play icon but with an ImageView.
        row(chat) { r -> r.findViewById<View>(R.id.uiIvPlayVoice) == null && TestSupport.findAll(r).any { it is ImageView } }.performClick()
        val viewer = shadowOf(chat).nextStartedActivity
        assertEquals(ImageViewerActivity::class.java.name, viewer.component!!.className)
        // The viewer gets the photo's URL in one of its extras, whatever the key.
        assertTrue(viewer.extras!!.keySet().any { viewer.extras!!.get(it).toString().endsWith("examplepicturebucket/menu.jpg") })
    }

    @Test
    fun voiceRecorderOfThePopUp() {
        val popUp = open(ChatSupportDialogActivity::class.java, Intent(app, ChatSupportDialogActivity::class.java))
        TestSupport.attach(popUp, R.id.uiLlVoice)
        // recreated (a rotation), the recorder that could no longer deliver its recording is closed
        val recreated = TestSupport.rotate(opened.removeAt(0)).also { opened.add(it) }.get() as ChatSupportDialogActivity
        TestSupport.idle()
        assertTrue(recreated.supportFragmentManager.fragments.none { it is AudioRecordingDialog })

        // Finish before anything was recorded: the upload fails, and its bar goes away
        TestSupport.attach(recreated, R.id.uiLlVoice).findViewById<View>(R.id.btn_audio_finish).performClick()
        val failed = recreated.getString(R.string.toast_something_wrong)
        TestSupport.idleUntil { TestSupport.texts(recreated).contains(failed) }
        assertTrue(TestSupport.texts(recreated).contains(failed))
        val bar = recreated.findViewById<View>(R.id.uiPbTransferProgress)
        // Running the animation from start to end is what finishes the bar's animation, so its
        // visibility can be checked afterwards.
        bar.animation?.run { getTransformation(0, Transformation()); getTransformation(10_000, Transformation()) } // as frames would run it
        assertEquals(View.GONE, bar.visibility)
    }

    @Test
    fun aFailedJoinEndsTheSession() {
        val profile = getUserProfileFromDB()!!
        ApiModule.primaryApi.logout(profile.pkid.toString(), profile.sessionId!!).execute() // ended elsewhere
        val chat = open(ChatSupportActivity::class.java, Intent(app, ChatSupportActivity::class.java))
        // This waits for a platform AlertDialog, the type the session-expired dialog uses, not an
        // AppCompat one.
        TestSupport.idleUntil { ShadowDialog.getLatestDialog() is android.app.AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertEquals(chat.getString(R.string.msg_session_expired_login_again), shadowOf(dialog).message)
    }

    // ---- helpers

    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).setup().also { opened.add(it) }.get().also { TestSupport.idle() }

    private fun livechatPush() {
        // A "livechat" push carries its type and an alert text in the JSON under "data".
        PushManager.deliverMessage(mapOf("data" to """{"type":"livechat","alert":"New message from support"}"""))
        // A short idle lets the push handler start an activity or post a notification.
        TestSupport.idle(200)
    }

    /** Waits for the chat to show [text], then checks it is shown. */
    private fun shows(activity: Activity, text: String) {
        TestSupport.idleUntil { TestSupport.chatTexts(activity).contains(text) }
        assertTrue(text, TestSupport.chatTexts(activity).contains(text))
    }

    /**
     * Reads the support conversation's newest stored message as [body, media].
     */
    private fun last() = ApiStandIn.chatMessages("support").last().asJsonObject.let { listOf(it["body"].asString, it["media"].asString) }

    /** A photo from the gallery and a voice note, each uploaded and sent as its message type. */
    private fun sendPhotoAndVoice(chat: AppCompatActivity) {
        // `pickPhoto` returns the picked bytes, and the upload stored under the message body's
        // name must equal them.
        val photo = TestSupport.pickPhoto(chat, R.id.uiLlFile, Uri.parse("content://media/external/images/media/9"))
        // Media "2" marks a photo message and "1" a voice note.
        untilSent("2")
        assertTrue(ApiStandIn.uploaded("examplepicturebucket", last()[0]).contentEquals(photo))

        TestSupport.recordVoice(chat)
        untilSent("1")
        // The recorded voice note uploads as 20,000 bytes.
        assertEquals(20_000, ApiStandIn.uploaded("exampleaudiomsgbucket", last()[0]).size)
    }

    /** The message row (a direct child of the laid-out list) that matches. */
    private fun row(activity: Activity, matches: (View) -> Boolean): View {
        // Only direct children of the first MessagesList are searched, so a matching row must be
        // laid out, or `first` throws.
        TestSupport.chatTexts(activity)
        val list = TestSupport.findAll(activity.window.decorView).filterIsInstance<MessagesList>().first()
        return (0 until list.childCount).map { list.getChildAt(it) }.first(matches)
    }

    /**
     * The count comes from the adapter, so it includes messages not yet laid out.
     */
    private fun shown(activity: Activity) = TestSupport.findAll(activity.window.decorView).filterIsInstance<MessagesList>().first().adapter!!.itemCount

    /**
     * Voice rows are found by their play icon and cast to LinearLayout so their gravity can be
     * read.
     */
    private fun voiceRow(activity: Activity) = row(activity) { it.findViewById<View>(R.id.uiIvPlayVoice) != null } as LinearLayout

    private fun untilSent(media: String) {
        // The wait ends when the newest stored message has the expected media type.
        TestSupport.idleUntil { last()[1] == media }
        assertEquals(media, last()[1])
    }

    private fun send(activity: Activity, text: String) {
        TestSupport.send(activity, text)
        // `TestSupport.send` only types and sends; this waits until the server has stored the
        // text.
        TestSupport.idleUntil { last()[0] == text }
    }
}
