package com.raldano.tmmmtchef.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.TestSupport
import com.raldano.tmmmtchef.db.getUserProfileFromDB
import com.raldano.tmmmtchef.dialog.OrderDetailsDialog
import com.raldano.tmmmtchef.service.ApiModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import stubs.api.ApiStandIn
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar

/** J22 PDF export, J32 rating, J33 terms, J18 Ramadan timing. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class MoreScreensTest {

    @Before
    fun setUp() {
        TestSupport.startApi()
        TestSupport.logIn()
    }

    private fun home(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { TestSupport.idle() }

    private fun pick(activity: Activity, card: Int): DatePickerDialog {
        activity.findViewById<View>(card).performClick()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        val c = Calendar.getInstance()
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle(200)
        return dialog
    }

    @Test
    fun ordersExportedAsPdfForARange() {
        TestSupport.inTimeZone("UTC") { // the picked day keeps the time of the pick, written with a literal Z
            val export = TestSupport.fromDrawer(home(), R.id.nav_extract_to_download, DownloadPdfActivity::class.java)
            val from = pick(export, R.id.uiCvFrom) // today, now: the seed orders are older
            val days = (System.currentTimeMillis() - from.datePicker.minDate) / 86_400_000.0
            assertEquals(30.0, days, 0.01)
            val downloads = shadowOf(export.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
            export.findViewById<View>(R.id.uiBtnDownload).performClick()
            assertEquals(0, downloads.requestCount) // nothing until both dates are picked
            val inside = ApiStandIn.placeOrder("""{"customerName":"Omar","customerPhone":"0557778899","items":[{"product":"P103"}]}""")
            Thread.sleep(10)
            pick(export, R.id.uiCvTo)
            export.findViewById<View>(R.id.uiBtnDownload).performClick()
            export.findViewById<View>(R.id.uiBtnDownload).performClick()
            assertEquals(1, downloads.requestCount) // the range is cleared after each export
            Thread.sleep(10)
            val after = ApiStandIn.placeOrder("""{"customerName":"Lina","customerPhone":"0551110000","items":[{"product":"P103"}]}""")

            val request = shadowOf(downloads.getRequest(0))
            val url = request.uri.toString()
            assertTrue(url, url.startsWith("https://api.example/api/v3/orders?") && url.contains("getPdf=true") && url.contains("products.storeId=ST1001"))
            assertEquals("Bearer " + getUserProfileFromDB()!!.token, request.requestHeaders.first { it.first == "Authorization" }.second)
            // The download manager's part: fetch the URI with the request's headers.
            val connection = URL(url).openConnection() as HttpURLConnection
            request.requestHeaders.forEach { connection.setRequestProperty(it.first, it.second) }
            assertEquals(200, connection.responseCode)
            assertEquals("application/pdf", connection.contentType)
            val text = connection.inputStream.use { PDFTextStripper().getText(Loader.loadPDF(it.readBytes())) }
            assertTrue(text, text.contains(inside.get("_id").asString) && text.contains("Omar"))
            for (outside in listOf(after.get("_id").asString, "M3XA", "K7QD")) assertFalse(text, text.contains(outside))
        }
    }

    @Test
    fun deliveredOrderRatedFromItsDetails() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        OrderDetailsDialog.newInstance("D4RW").show(host.supportFragmentManager, OrderDetailsDialog.TAG)
        TestSupport.idle()
        val sheet = host.supportFragmentManager.findFragmentByTag(OrderDetailsDialog.TAG) as OrderDetailsDialog
        sheet.requireView().findViewById<View>(R.id.uiBtnRateOrder).performClick()
        val rating = TestSupport.next(host, RatingActivity::class.java)
        rating.findViewById<View>(R.id.thirdStar).performClick()
        rating.findViewById<View>(R.id.uiTvSubmitRatting).performClick()
        TestSupport.idle()
        assertEquals(3, ApiModule.primaryApi.getOrderById("D4RW").execute().body()!!.ratings!!.store!!.captainRating)
        assertTrue(rating.isFinishing)
    }

    @Test
    fun termsFromTheDrawer() {
        val terms = TestSupport.fromDrawer(home(), R.id.nav_terms, TermsAndConditionsActivity::class.java)
        assertEquals("http://company.example/Terms_conditions",
            shadowOf(terms.findViewById<WebView>(R.id.uiTermsAndConditionsWebView)).lastLoadedUrl)
    }

    @Test
    fun ramadanBannerOpensTheTimingPage() {
        val home = home()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.uiClRamadanBanner).visibility)
        home.findViewById<View>(R.id.tv_hcRamadanBannerTiming).performClick()
        val timing = TestSupport.next(home, RamadanTimingActivity::class.java)
        assertEquals("https://store-timings.example/?storeId=ST1001&authToken=" + getUserProfileFromDB()!!.token,
            shadowOf(timing.findViewById<WebView>(R.id.wvRamadanTiming)).lastLoadedUrl)
    }
}
