/*
 * Checks Home's order search for a 4-character id. The `search` helper types the id as a keyboard
 * would, fires the search action, waits, and returns the laid-out results list from the search
 * fragment. One id is expected among the rows Home has already loaded and another through the
 * server; between them, a stale row is tapped while the same search runs again.
 */
package com.raldano.tmmmtchef.activity

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** J17: an order found by its 4-character id, among the loaded rows or through the server. */
@RunWith(RobolectricTestRunner::class)
class OrderSearchTest {
    @Before
    fun setUp() {
        // A logged-in profile is needed so Home loads orders when it is built.
        TestSupport.startApi()
        TestSupport.logIn()
    }

    private fun search(home: HomeActivity, text: String): RecyclerView {
        val field = home.findViewById<EditText>(R.id.uiEtOrderSearch)
        // Clearing first makes the committed text replace the last query instead of adding to it.
        field.text.clear()
        field.onCreateInputConnection(EditorInfo())!!.commitText(text, 1) // as a keyboard types: the input type filters it
        // The search runs only on the IME search action, not on text changes, so the action is
        // sent explicitly.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        TestSupport.idle(2000)
        val results = home.findViewById<View>(R.id.uiFlSearchFragment).findViewById<RecyclerView>(R.id.recyclerView)
        // Measuring and laying out the results gives them children, so rows can be read with
        // `getChildAt`.
        results.measure(0, 0); results.layout(0, 0, 1080, 3000)
        return results
    }

    @Test
    fun searchFindsLoadedAndServerOrders() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Home's own order load must finish first, so M3XA is already among its rows.
        TestSupport.idle(3000)

        val local = search(home, "M3XA")
        assertEquals(1, local.adapter!!.itemCount)
        // The search fragment's container becomes visible once there are results.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.uiFlSearchFragment).visibility)
        // A row tapped right after the same search runs again, before the list is laid out anew, is ignored.
        val row = local.getChildAt(0)
        home.findViewById<EditText>(R.id.uiEtOrderSearch).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The test makes no assertion after this tap; it only needs the tap to pass without error.
        row.performClick()

        // H2LC is the id the test expects to be found through the server rather than among the
        // loaded rows.
        val remote = search(home, "H2LC")
        assertEquals(1, remote.adapter!!.itemCount)
        assertEquals("H2LC", remote.getChildAt(0).findViewById<android.widget.TextView>(R.id.uiTvOrderId).text.toString())
    }
}
