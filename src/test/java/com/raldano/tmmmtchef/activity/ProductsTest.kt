package com.raldano.tmmmtchef.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.ProductListAdapter
import com.raldano.library.widget.SwitchButton
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.TestSupport
import com.raldano.tmmmtchef.service.ApiModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import stubs.api.ApiStandIn

/** J19: the product list from Home, its search and paging, a product and an option value switched off and on. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class ProductsTest {

    /**
     * `findViewHolderForAdapterPosition` returns only rows that are laid out. The tall screen
     * qualifier gives room for them all, and `!!` fails the test if a row is off screen.
     */
    private fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView
    /**
     * Names come from the adapter's items, not its views, so rows that are off screen count too.
     */
    private fun RecyclerView.names() = (adapter as ProductListAdapter).items.map { it.name }
    private fun product(id: String) = ApiModule.primaryApi.getProduct(id).execute().body()!!

    @Test
    fun productsSearchedSwitchedAndOptionValuesToggled() {
        TestSupport.startApi()
        TestSupport.logIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        TestSupport.idle()
        val closed = home.findViewById<TextView>(R.id.uiTvClosedProducts)
        // The label ends with the closed count, 1 at the start, with only Kunafa switched off.
        assertTrue(closed.text.endsWith(": 1"))

        closed.performClick()
        val list = Robolectric.buildActivity(ProductListActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        TestSupport.idle()
        val rv = list.findViewById<RecyclerView>(R.id.uiRvProductList)
        assertEquals(listOf("Chicken Kabsa", "Lamb Mandi", "Hummus", "Kunafa", "Laban"), rv.names())

        list.findViewById<EditText>(R.id.uiEtSearch).setText("kab")
        TestSupport.idle()
        // The search text "kab" leaves only Chicken Kabsa; the clear button brings back all five.
        assertEquals(listOf("Chicken Kabsa"), rv.names())
        list.findViewById<View>(R.id.uiIvClearField).performClick()
        TestSupport.idle()
        assertEquals(5, rv.names().size)

        // Kunafa switched on: the server's product and Home's closed count follow.
        rv.row(3).findViewById<SwitchButton>(R.id.uiSwitchStatus).performClick()
        // The longer idle lets the availability request and Home's count refresh finish before the
        // server is read.
        TestSupport.idle(5000)
        assertTrue(product("P104").isAvailable)
        // Switching back off proves the switch works in both directions against the server.
        rv.row(3).findViewById<SwitchButton>(R.id.uiSwitchStatus).performClick()
        TestSupport.idle()
        assertFalse(product("P104").isAvailable)

        // An option value of Chicken Kabsa switched off and on again from its options list.
        rv.row(0).performClick()
        val options = Robolectric.buildActivity(OptionsListActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        TestSupport.idle()
        val orv = options.findViewById<RecyclerView>(R.id.uiRvOptionsList)
        // Rows: Size, Regular, Large, Extras, ...; Large is V12.
        val switch = orv.row(2).findViewById<SwitchButton>(R.id.uiSwitchOptionsToggle)
        assertTrue(switch.isChecked)
        switch.performClick()
        TestSupport.idle()
        // `options[0].values[1]` is Large, the second value of the Size option.
        assertTrue(product("P101").options!![0].values!![1].isDisabled!!)
        switch.performClick()
        TestSupport.idle()
        assertFalse(product("P101").options!![0].values!![1].isDisabled!!)
    }

    @Test
    fun productListLoadsTheNextPageAtItsEnd() {
        TestSupport.startApi()
        TestSupport.logIn()
        // Adding a hundred products to the existing five gives 105 in total, more than one page.
        for (n in 1..100) ApiStandIn.addProduct("""{"_id": "D$n", "storeCode": "ST1001", "name": "Dish $n", "arName": "Dish $n", "cost": 10, "isAvailable": true}""")
        val list = Robolectric.buildActivity(ProductListActivity::class.java).setup().get()
        TestSupport.idle()
        val rv = list.findViewById<RecyclerView>(R.id.uiRvProductList)
        // 101 rows means the first page holds 100 products, with no room for the five others until
        // the next load.
        assertEquals(101, rv.adapter!!.itemCount) // a page of 100 and the loading footer
        // Scrolling to the footer's position is what makes the list load the next page.
        rv.scrollToPosition(100)
        TestSupport.idle()
        // Names are counted distinct, so a product listed twice across pages would not raise the
        // count, and all 105 must appear.
        assertEquals(105, rv.names().distinct().size)
        assertEquals("Dish 100", rv.names().last())

        // A new search pages again from its own first page.
        val search = list.findViewById<EditText>(R.id.uiEtSearch)
        // Searching and then emptying the search starts a fresh query; the scroll back to the end
        // must load its second page again.
        search.setText("Dish")
        TestSupport.idle()
        search.setText("")
        TestSupport.idle()
        rv.scrollToPosition(0)
        // The short idle lets the scroll to the top settle before scrolling to the end, so the end
        // is reached as a new scroll.
        TestSupport.idle(500)
        rv.scrollToPosition(100)
        TestSupport.idle()
        assertEquals(105, rv.names().distinct().size)
    }
}
