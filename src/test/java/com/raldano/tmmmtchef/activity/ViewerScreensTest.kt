package com.raldano.tmmmtchef.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.google.android.material.navigation.NavigationView
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J28 pick a location, J29 the how-to video, J31 the image viewer. */
@RunWith(RobolectricTestRunner::class)
class ViewerScreensTest {
    @Before
    fun setUp() {
        TestSupport.startApi()
        TestSupport.logIn()
    }

    @Test
    fun howToVideoOpensTheVideo() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        TestSupport.idle()
        home.onNavigationItemSelected(home.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_howToUse))
        val howTo = Robolectric.buildActivity(HowToUseActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        TestSupport.idle()
        println("VIDEOID " + HowToUseActivity::class.java.getDeclaredField("videoId").apply { isAccessible = true }.get(howTo))
        println("THUMB " + howTo.findViewById<ImageView>(R.id.uiIvVideoThumb).drawable)
        howTo.findViewById<View>(R.id.uiCvVideo).performClick()
        println("STARTED " + generateSequence { shadowOf(howTo).nextStartedActivity }.toList())
    }

    private fun findAll(view: View): List<View> =
        listOf(view) + if (view is android.view.ViewGroup) (0 until view.childCount).flatMap { findAll(view.getChildAt(it)) } else emptyList()

    @Test
    fun probeViewer() {
        val out = java.io.ByteArrayOutputStream()
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out)
        stubs.api.ApiStandIn.postChatImage("M3XA", "cust-photo.png", out.toByteArray())
        val order = stubs.api.ApiStandIn.chatMessages("M3XA").first().asJsonObject
        val chatIntent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), ChatActivity::class.java).putExtra("key.order.id", "M3XA").putExtra("key.user.pkid", order["from"].asString)
        val chat = Robolectric.buildActivity(ChatActivity::class.java, chatIntent).setup().get()
        TestSupport.idle()
        val list = findAll(chat.window.decorView).filterIsInstance<androidx.recyclerview.widget.RecyclerView>().first()
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        println("ROWS " + list.childCount)
        list.getChildAt(0).performClick()
        val next = shadowOf(chat).nextStartedActivity
        println("NEXT " + next + " " + next?.extras?.keySet()?.map { it + "=" + next.extras!!.get(it) })
        val viewer = Robolectric.buildActivity(ImageViewerActivity::class.java, next).setup().get()
        TestSupport.idle()
        val img = viewer.findViewById<ImageView>(R.id.uiIvImage)
        println("IMG " + img.drawable + " " + (img.drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap?.let { "${it.width}x${it.height}" })
    }

    @Test
    fun probePicker() {
        val picker = Robolectric.buildActivity(AddressPickerActivity::class.java).setup().get()
        TestSupport.idle()
        println("PICKER texts " + TestSupport.texts(picker))
        println("PERM " + shadowOf(picker).lastRequestedPermission?.requestedPermissions?.toList())
        picker.findViewById<View>(R.id.uiBtnConfirm).performClick()
        println("PICKER finished " + picker.isFinishing + " result " + shadowOf(picker).resultCode)
    }
}
