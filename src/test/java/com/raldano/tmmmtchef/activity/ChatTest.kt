/*
 * Follows a customer chat from Home through each kind of message. Before Home opens, the test logs
 * in, grants storage and audio permissions, seeds a customer message and stores an unread count of
 * 2 for order M3XA. It opens the chat from that order's row and checks that the count drops to 0.
 * It then sends text, a gallery photo, a voice note and a picked location. Each send is checked
 * against the last message ApiStandIn holds for the order, by body and by media code.
 */
package com.raldano.tmmmtchef.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.neworder.OrdersFragment
import app.place.Place
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.TestSupport
import com.raldano.tmmmtchef.db.getBadgeFromDB
import com.raldano.tmmmtchef.db.saveOrderBadgeToDB
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.api.ApiStandIn

@RunWith(RobolectricTestRunner::class)
class ChatTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun customerChatFromTheOrderRow() {
        TestSupport.startApi()
        TestSupport.logIn()
        // Granted up front so the recording and file steps do not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        ApiStandIn.postChatMessage("M3XA", "Is my order ready?")
        saveOrderBadgeToDB(2, "M3XA")

        // from the chat icon of the order's row on Home
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        TestSupport.idle(3000)
        val list = home.supportFragmentManager.fragments.filterIsInstance<OrdersFragment>().first().requireView().findViewById<RecyclerView>(R.id.rv_orders)
        TestSupport.orderRow(list, "M3XA").findViewById<View>(R.id.uiIvChat).performClick()
        // Built from the intent Home recorded, so the chat gets the order's extras as it would
        // from the row.
        val chat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        TestSupport.idle()
        assertEquals(0, getBadgeFromDB()!!.orderCounts!!.first { it.orderId == "M3XA" }.orderCount)
        assertTrue(TestSupport.chatTexts(chat).contains("Is my order ready?"))

        send(chat, "Ready in five minutes")
        // The test asserts media code "0" for typed text, alongside the body.
        assertEquals(listOf("Ready in five minutes", "0"), last("M3XA").let { listOf(it.body, it.media) })
        assertTrue(TestSupport.chatTexts(chat).contains("Ready in five minutes"))

        ApiStandIn.postChatMessage("M3XA", "Thanks!")
        // A message posted from ApiStandIn's side shows up after one idle, with no action in the
        // chat screen.
        TestSupport.idle()
        assertTrue(TestSupport.chatTexts(chat).contains("Thanks!"))

        // a photo from the gallery
        val photo = TestSupport.pickPhoto(chat, R.id.uiLlFile, Uri.parse("content://media/external/images/media/7"))
        untilSent("M3XA", "2")
        // The message body is used as the key of the uploaded object, and the bytes stored there
        // must equal the picked photo.
        assertTrue(ApiStandIn.uploaded("examplepicturebucket", last("M3XA").body).contentEquals(photo))

        // a voice note, recorded to the file the recorder was given
        TestSupport.recordVoice(chat)
        untilSent("M3XA", "1")
        // The test asserts media code "1" for the voice note, and its upload is the 20,000-byte
        // file that recordVoice wrote.
        assertEquals(20_000, ApiStandIn.uploaded("exampleaudiomsgbucket", last("M3XA").body).size)

        // a location from the picker
        TestSupport.attach(chat, R.id.uiLlLocation)
        val picker = shadowOf(chat).nextStartedActivityForResult
        assertEquals(AddressPickerActivity::class.java.name, picker.intent.component!!.className)
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("key.place", Place().apply { latitude = 24.7136; longitude = 46.6753 }))
        TestSupport.idle()
        // The location goes out as "latitude,longitude" in the body, with media code "3".
        assertEquals(listOf("24.7136,46.6753", "3"), last("M3XA").let { listOf(it.body, it.media) })
    }

    // ---- helpers

    private class Sent(val body: String, val media: String)

    /**
     * Reads the newest JSON message for the key; asString throws if body or media is missing.
     */
    private fun last(key: String) = ApiStandIn.chatMessages(key).last().asJsonObject.let { Sent(it["body"].asString, it["media"].asString) }

    private fun send(activity: Activity, text: String) {
        TestSupport.send(activity, text)
        TestSupport.idle()
    }

    /** Waits until the upload's message reaches the stand-in; it is of [media] type. */
    private fun untilSent(key: String, media: String) {
        // The count is taken before waiting, so any message added afterwards ends the wait, even
        // if it appears during the first round.
        val before = ApiStandIn.chatMessages(key).size
        TestSupport.idleUntil { ApiStandIn.chatMessages(key).size > before }
        // One more idle after the message arrives lets the screen handle the send's answer before
        // the media code is asserted.
        TestSupport.idle()
        assertEquals(media, last(key).media)
    }
}
