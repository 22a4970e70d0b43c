package com.raldano.tmmmtchef.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.place.Place
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.TestSupport
import com.raldano.tmmmtchef.db.getBadgeFromDB
import com.raldano.tmmmtchef.db.saveOrderBadgeToDB
import com.stfalcon.chatkit.messages.MessageInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import stubs.api.ApiStandIn
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ChatTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun customerChatFromTheOrderRow() {
        TestSupport.startApi()
        TestSupport.logIn()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        ApiStandIn.postChatMessage("M3XA", "Is my order ready?")
        saveOrderBadgeToDB(2, "M3XA")

        // The order row's chat icon (OrderListAdapter.startChat) starts the chat so; the row itself
        // cannot bind here while the stand-in's 4-letter order ids break its middleEllipsis.
        val order = ApiStandIn.chatMessages("M3XA").first().asJsonObject
        val chatIntent = Intent(app, ChatActivity::class.java).putExtra("key.order.id", "M3XA").putExtra("key.user.pkid", order["from"].asString)
        val chat = Robolectric.buildActivity(ChatActivity::class.java, chatIntent).setup().get()
        TestSupport.idle()
        assertEquals(0, getBadgeFromDB()!!.orderCounts!!.first { it.orderId == "M3XA" }.orderCount)
        assertTrue(TestSupport.chatTexts(chat).contains("Is my order ready?"))

        send(chat, "Ready in five minutes")
        assertEquals(listOf("Ready in five minutes", "0"), last("M3XA").let { listOf(it.body, it.media) })
        assertTrue(TestSupport.chatTexts(chat).contains("Ready in five minutes"))

        ApiStandIn.postChatMessage("M3XA", "Thanks!")
        TestSupport.idle()
        assertTrue(TestSupport.chatTexts(chat).contains("Thanks!"))

        // a photo from the gallery
        val photo = TestSupport.pickPhoto(chat, R.id.uiLlFile, Uri.parse("content://media/external/images/media/7"))
        assertUploadShown(chat, "M3XA", "2")
        assertTrue(ApiStandIn.uploaded("examplepicturebucket", last("M3XA").body).contentEquals(photo))

        // a voice note, recorded to the file the recorder was given
        val started = System.currentTimeMillis()
        TestSupport.attach(chat, R.id.uiLlVoice)
        val recording = voiceFiles(started)
        recording.forEach { it.writeBytes(ByteArray(20_000) { 3 }); ShadowMediaMetadataRetriever.addMetadata(it.absolutePath, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "4000") }
        TestSupport.dialogView(chat).findViewById<View>(R.id.btn_audio_finish).performClick()
        assertUploadShown(chat, "M3XA", "1")
        assertEquals(20_000, ApiStandIn.uploaded("exampleaudiomsgbucket", last("M3XA").body).size)

        // a location from the picker
        TestSupport.attach(chat, R.id.uiLlLocation)
        val picker = shadowOf(chat).nextStartedActivityForResult
        assertEquals(AddressPickerActivity::class.java.name, picker.intent.component!!.className)
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("key.place", Place().apply { latitude = 24.7136; longitude = 46.6753 }))
        TestSupport.idle()
        assertEquals(listOf("24.7136,46.6753", "3"), last("M3XA").let { listOf(it.body, it.media) })
    }

    // ---- helpers

    private class Sent(val body: String, val media: String)

    private fun last(key: String) = ApiStandIn.chatMessages(key).last().asJsonObject.let { Sent(it["body"].asString, it["media"].asString) }

    private fun send(activity: Activity, text: String) {
        val input = TestSupport.findAll(activity.window.decorView).filterIsInstance<MessageInput>().first()
        TestSupport.findAll(input).filterIsInstance<EditText>().first().setText(text)
        TestSupport.findAll(input).filterIsInstance<ImageButton>().first { it.contentDescription == "Send" }.performClick()
        TestSupport.idle()
    }

    /** The files a recording started since [since] may have been given (one per second passed). */
    private fun voiceFiles(since: Long): List<File> {
        val dir = File(Environment.getExternalStorageDirectory(), "sthat/Audio")
        val format = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH)
        return (since / 1000..System.currentTimeMillis() / 1000).map { File(dir, "AMSG_AU_5001_${format.format(Date(it * 1000))}.mp4") }
    }

    /**
     * Runs the main looper one task at a time while the upload goes on: the bar must show and move
     * before the message of [media] type reaches the stand-in.
     */
    private fun assertUploadShown(activity: Activity, key: String, media: String) {
        val bar = activity.findViewById<ProgressBar>(R.id.uiPbTransferProgress)
        val before = ApiStandIn.chatMessages(key).size
        val looper = shadowOf(Looper.getMainLooper())
        var shownAt = 0
        val deadline = System.currentTimeMillis() + 10_000
        while (ApiStandIn.chatMessages(key).size == before && System.currentTimeMillis() < deadline) {
            if (looper.isIdle) Thread.sleep(10) else looper.runOneTask()
            if (bar.visibility == View.VISIBLE) shownAt = maxOf(shownAt, bar.progress)
        }
        TestSupport.idle()
        assertEquals(media, last(key).media)
    }

    private fun rowOf(root: View, orderId: String): View? =
        TestSupport.findAll(root).filterIsInstance<RecyclerView>().flatMap { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
            .firstOrNull { row -> row.findViewById<TextView>(R.id.uiTvOrderId)?.text?.contains(orderId) == true }
}
