/*
 * Opens the chat's location picker, the how-to video and the chat image viewer under Robolectric,
 * against the API server that setUp starts and logs into. chat() opens the M3XA order chat the way
 * its order row does, taking the customer's id from the chat's oldest message. videoApp()
 * registers an app for one YouTube watch address so that a view intent for it resolves. Results
 * travel between screens only through Robolectric's record of started activities and
 * receiveResult.
 */
package com.raldano.tmmmtchef.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.common.enums.Language
import app.ui.extensions.getPreferenceManager
import com.google.android.gms.maps.MapFragment
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.TestSupport
import com.stfalcon.chatkit.messages.MessageInput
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
import org.robolectric.shadows.ShadowLog
import stubs.api.ApiStandIn
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/**
 * J28 pick a location, J29 the how-to video, J31 the image viewer. The picker's map needs Play
 * services: here it shows only its notice and never calls back, so no place is ever resolved.
 */
@RunWith(RobolectricTestRunner::class)
class ViewerScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestSupport.startApi()
        TestSupport.logIn()
    }

    /** The M3XA order chat, as the order row's chat icon starts it. */
    private fun chat(): ChatActivity {
        // Both tests post to M3XA before calling this, so the chat has a message; first() would
        // throw on an empty chat.
        val customer = ApiStandIn.chatMessages("M3XA").first().asJsonObject["from"].asString
        val intent = Intent(app, ChatActivity::class.java).putExtra("key.order.id", "M3XA").putExtra("key.user.pkid", customer)
        // Idled before returning so the chat's first load has run before the caller looks for
        // views.
        return Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get().also { TestSupport.idle() }
    }

    /**
     * Only this exact watch address resolves. Without it the video click starts nothing, as
     * howToVideoInArabicAndWithNoVideoApp shows after removing it.
     */
    private fun videoApp(videoId: String) = shadowOf(app.packageManager).addResolveInfoForIntent(
        Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=$videoId")),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "video.player"; name = "Player" } })

    @Test
    fun locationPickedForTheChat() {
        // Posted before the chat opens. The last assertion checks it is still the newest message,
        // so nothing was sent.
        ApiStandIn.postChatMessage("M3XA", "Where are you?")
        val chat = chat()
        // The Attach button is picked by its content description among the image buttons inside
        // MessageInput, searched through every view of the window.
        TestSupport.findAll(chat.window.decorView).filterIsInstance<MessageInput>().flatMap { TestSupport.findAll(it) }.filterIsInstance<ImageButton>()
            .first { it.contentDescription == "Attach" }.performClick()
        TestSupport.idle(500)
        // The last DialogFragment is the attachment sheet just shown; its location row starts the
        // picker for a result.
        chat.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().requireView().findViewById<View>(R.id.uiLlLocation).performClick()
        val request = shadowOf(chat).nextStartedActivityForResult
        // Turned once: the picker comes back from its saved state with the restored map only.
        val picker = TestSupport.rotate(Robolectric.buildActivity(AddressPickerActivity::class.java, request.intent).setup()).get()
        TestSupport.idle()
        // MapFragment is a platform fragment, so it is looked up in fragmentManager rather than
        // supportFragmentManager. Finding exactly one shows recreation did not add a second map.
        assertTrue(picker.fragmentManager.findFragmentById(R.id.uiFlAddressPickerContainer) is MapFragment)
        assertEquals(1, picker.fragmentManager.fragments.count { it is MapFragment })

        // No place is resolved without the map: confirm closes the picker with no result, and nothing is sent.
        picker.findViewById<View>(R.id.uiBtnConfirm).performClick()
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).resultCode)
        // Hands the picker's code and intent back to the chat under the original request, as the
        // system would on return.
        shadowOf(chat).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        TestSupport.idle()
        assertEquals("Where are you?", ApiStandIn.chatMessages("M3XA").last().asJsonObject["body"].asString)
    }

    @Test
    fun howToVideoOpensTheVideo() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { TestSupport.idle() }
        val howTo = TestSupport.fromDrawer(home, R.id.nav_howToUse, HowToUseActivity::class.java)
        // The thumbnail of the English video (the device's language) is asked for; img.youtube.com is not reachable here.
        assertTrue(ShadowLog.getLogsForTag("Glide").any { it.msg.startsWith("Load failed for https://img.youtube.com/vi/vid-how-to-en/0.jpg") })

        // Registered only now, since resolution matters at the click, not when the screen opens.
        videoApp("vid-how-to-en")
        howTo.findViewById<View>(R.id.uiCvVideo).performClick()
        val video = shadowOf(howTo).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://www.youtube.com/watch?v=vid-how-to-en", video.action to video.dataString)
    }

    @Test
    fun howToVideoInArabicAndWithNoVideoApp() {
        // Set before the screen is built, so the Arabic video id is chosen from the start.
        app.getPreferenceManager().language = Language.ARABIC
        videoApp("vid-how-to-ar")
        val howTo = Robolectric.buildActivity(HowToUseActivity::class.java).setup().get().also { TestSupport.idle() }
        howTo.findViewById<View>(R.id.uiCvVideo).performClick()
        assertEquals("https://www.youtube.com/watch?v=vid-how-to-ar", shadowOf(howTo).nextStartedActivity.dataString)

        // With the only resolver removed, no app handles the address: the click neither starts an
        // activity nor throws.
        shadowOf(app.packageManager).removeResolveInfosForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=vid-how-to-ar")), "video.player")
        howTo.findViewById<View>(R.id.uiCvVideo).performClick()
        assertNull(shadowOf(howTo).nextStartedActivity)
    }

    @Test
    fun chatImageOpensInTheViewer() {
        // A 40 by 30 PNG made in the JVM; its size lets the last assertion tell this image from
        // any other.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        ApiStandIn.postChatImage("M3XA", "customer-photo.png", png)
        val chat = chat()
        val list = TestSupport.findAll(chat.window.decorView).filterIsInstance<RecyclerView>().first()
        // Measured and laid out by hand at 1080 by 4000 so the list binds its rows; before a
        // layout it has no child to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        list.getChildAt(0).performClick()

        // TestSupport.next gives the ImageViewerActivity that the chat started from the click.
        val viewer = TestSupport.next(chat, ImageViewerActivity::class.java)
        val bitmap = (viewer.findViewById<ImageView>(R.id.uiIvImage).drawable as BitmapDrawable).bitmap
        assertEquals(40 to 30, bitmap.width to bitmap.height)
    }
}
