/*
 * Covers screens reached from Home's drawer, a banner and an order's details. It covers the PDF
 * export of a date range, rating a delivered order, the terms page and the Ramadan timing page.
 * The test class runs on a tall screen configuration, and each test starts from a freshly reset
 * ApiStandIn and a logged-in chef.
 */
package com.raldano.tmmmtchef.activity

import android.app.DownloadManager
import android.content.Context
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

    /**
     * The idle after setup lets Home's start requests answer before a drawer item or banner is
     * used.
     */
    private fun home(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { TestSupport.idle() }

    @Test
    fun ordersExportedAsPdfForARange() {
        // Riyadh is ahead of UTC, so an order at 00:10 local time falls on the previous UTC day;
        // the filter has to use local days for the boundary orders to land on the right side.
        TestSupport.inTimeZone("Asia/Riyadh") { // east of UTC: the picked days are local days
            // Moves back ago days, then sets hour and minute; seconds and milliseconds stay those
            // of the current time.
            fun day(ago: Int, hour: Int = 0, minute: Int = 0) = Calendar.getInstance().apply {
                add(Calendar.DAY_OF_MONTH, -ago)
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, minute)
            }
            // The order's age is given in whole minutes before now, so an order 2 days ago at
            // 23:50 is placed that many minutes back from the current time.
            fun placedAt(at: Calendar, name: String) = ApiStandIn.placeOrder("""{"customerName":"$name","customerPhone":"0557778899",
                "ageMinutes":${(System.currentTimeMillis() - at.timeInMillis) / 60_000},"items":[{"product":"P103"}]}""").get("_id").asString
            // Orders sit ten minutes inside and ten minutes outside each edge of a range from 3
            // days ago to 2 days ago.
            val dayBefore = placedAt(day(4, 23, 50), "Huda")
            val early = placedAt(day(3, 0, 10), "Omar")
            val late = placedAt(day(2, 23, 50), "Lina")
            val dayAfter = placedAt(day(1, 0, 10), "Reem")
            val export = TestSupport.fromDrawer(home(), R.id.nav_extract_to_download, DownloadPdfActivity::class.java)
            val from = TestSupport.pickDay(export, R.id.uiCvFrom, day(3))
            // minDate must be 30 days before now, to within 0.01 of a day.
            val days = (System.currentTimeMillis() - from.datePicker.minDate) / 86_400_000.0
            assertEquals(30.0, days, 0.01)
            val downloads = shadowOf(export.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
            export.findViewById<View>(R.id.uiBtnDownload).performClick()
            assertEquals(0, downloads.requestCount) // nothing until both dates are picked
            TestSupport.pickDay(export, R.id.uiCvTo, day(2))
            export.findViewById<View>(R.id.uiBtnDownload).performClick()
            export.findViewById<View>(R.id.uiBtnDownload).performClick()
            // The second click adds no request because the range was cleared after the first
            // export.
            assertEquals(1, downloads.requestCount) // the range is cleared after each export

            val request = shadowOf(downloads.getRequest(0))
            val url = request.uri.toString()
            assertTrue(url, url.startsWith("https://api.example/api/v3/orders?") && url.contains("getPdf=true") && url.contains("products.storeId=ST1001"))
            // The download request carries the stored token as a Bearer Authorization header.
            assertEquals("Bearer " + getUserProfileFromDB()!!.token, request.requestHeaders.first { it.first == "Authorization" }.second)
            // The download manager's part: fetch the URI with the request's headers.
            val connection = URL(url).openConnection() as HttpURLConnection
            request.requestHeaders.forEach { connection.setRequestProperty(it.first, it.second) }
            assertEquals(200, connection.responseCode)
            assertEquals("application/pdf", connection.contentType)
            // PDFBox loads the bytes and extracts their text, so both order ids and customer names
            // can be searched.
            val text = connection.inputStream.use { PDFTextStripper().getText(Loader.loadPDF(it.readBytes())) }
            for (inside in listOf(early, late, "Omar", "Lina")) assertTrue(text, text.contains(inside))
            for (outside in listOf(dayBefore, dayAfter, "Huda", "Reem")) assertFalse(text, text.contains(outside))
        }
    }

    @Test
    fun deliveredOrderRatedFromItsDetails() {
        // A plain AppCompatActivity hosts the details sheet, so the rating screen's start is
        // recorded on that host.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        OrderDetailsDialog.newInstance("D4RW").show(host.supportFragmentManager, OrderDetailsDialog.TAG)
        TestSupport.idle()
        val sheet = host.supportFragmentManager.findFragmentByTag(OrderDetailsDialog.TAG) as OrderDetailsDialog
        sheet.requireView().findViewById<View>(R.id.uiBtnRateOrder).performClick()
        val rating = TestSupport.next(host, RatingActivity::class.java)
        rating.findViewById<View>(R.id.thirdStar).performClick()
        rating.findViewById<View>(R.id.uiTvSubmitRatting).performClick()
        TestSupport.idle()
        // The third star is expected to save a captain rating of 3 on the order, read back through
        // the API.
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
        // The banner must already be visible after Home's start requests answer.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.uiClRamadanBanner).visibility)
        home.findViewById<View>(R.id.tv_hcRamadanBannerTiming).performClick()
        val timing = TestSupport.next(home, RamadanTimingActivity::class.java)
        // The page URL must carry the store id and the stored session token as query parameters.
        assertEquals("https://store-timings.example/?storeId=ST1001&authToken=" + getUserProfileFromDB()!!.token,
            shadowOf(timing.findViewById<WebView>(R.id.wvRamadanTiming)).lastLoadedUrl)
    }
}
