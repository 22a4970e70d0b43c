/*
 * Drives the order editor end to end under Robolectric and checks each change both on screen and
 * in the order read back from the primary API. `openEditor` shows an order's details sheet on a
 * bare host activity and taps its edit button; each test then follows the activities that
 * `TestSupport.next` returns from one screen to the next. The first test deletes an item, changes
 * a quantity and adds an item found by search. The second picks a type, package, option values and
 * quantity, then checks the parallel per-item arrays stored on the order. The third builds the
 * customisation screen straight from an intent, with Arabic set as the language.
 */
package com.raldano.tmmmtchef.activity

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.common.enums.Language
import app.ui.extensions.getPreferenceManager
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.TestSupport
import com.raldano.tmmmtchef.dialog.OrderDetailsDialog
import com.raldano.tmmmtchef.model.ProductsModelForSep
import com.raldano.tmmmtchef.service.ApiModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J26: an order's items edited from its details; J27: a product customised and added to an order. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class OrderEditTest {

    /**
     * Reads the order synchronously from the API, so assertions see what the server stored rather
     * than what the adapter shows; `!!` fails the test on an empty body.
     */
    private fun order(id: String) = ApiModule.primaryApi.getOrderById(id).execute().body()!!
    /** The order's details sheet, as the order lists show it, and its edit button. */
    private fun openEditor(orderId: String): OrderEditActivity {
        // A plain AppCompatActivity is enough to host the sheet, because the dialog only needs its
        // fragment manager.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        OrderDetailsDialog.newInstance(orderId).show(host.supportFragmentManager, OrderDetailsDialog.TAG)
        // Idling lets the show transaction commit; without it `findFragmentByTag` would find
        // nothing and the cast would fail.
        TestSupport.idle()
        val sheet = host.supportFragmentManager.findFragmentByTag(OrderDetailsDialog.TAG) as OrderDetailsDialog
        sheet.requireView().findViewById<View>(R.id.uiBtnEditOrder).performClick()
        // The editor is the activity that the edit button started from the host.
        return TestSupport.next(host, OrderEditActivity::class.java)
    }

    @Test
    fun itemsDeletedEditedAndAdded() {
        TestSupport.startApi()
        TestSupport.logIn()
        val edit = openEditor("K7QD")
        val rv = edit.findViewById<RecyclerView>(R.id.uiRvOrderItems)
        // K7QD starts with two items, so row 1 is the second one, Laban.
        assertEquals(2, rv.adapter!!.itemCount)

        // Delete Laban after the confirmation; the last item left cannot be deleted.
        rv.getChildAt(1).findViewById<View>(R.id.uiCrdDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for the delete request and the list refresh before the server and adapter are
        // compared.
        TestSupport.idle()
        assertEquals(listOf("P101"), order("K7QD").products!!.items!!.map { it._id })
        assertEquals(1, rv.adapter!!.itemCount)
        // The count of shown dialogs is taken before the tap, so the check after it proves that
        // deleting the last item opens no confirmation and only shows the toast.
        val dialogsBefore = ShadowDialog.getShownDialogs().size
        rv.getChildAt(0).findViewById<View>(R.id.uiCrdDelete).performClick()
        assertEquals(edit.getString(R.string.str_cart_should_have_minimum_qty), ShadowToast.getTextOfLatestToast())
        assertEquals(dialogsBefore, ShadowDialog.getShownDialogs().size)

        // Edit the remaining item: one more.
        rv.getChildAt(0).findViewById<View>(R.id.uiCrdEdit).performClick()
        // The edit tap starts the customisation screen only after the main looper runs.
        TestSupport.idle()
        val custom = TestSupport.next(edit, FoodCustomizationActivity::class.java)
        // The screen opens at the item's current quantity of 2, so one plus tap makes 3, the value
        // later read from the server.
        assertEquals("2", custom.findViewById<TextView>(R.id.uiTvItemCount).text.toString())
        custom.findViewById<View>(R.id.uiIvPlus).performClick()
        custom.findViewById<View>(R.id.uiCvAddToCart).performClick()
        TestSupport.idle()
        // After saving, the customisation screen finishes itself instead of waiting for a back
        // press.
        assertTrue(custom.isFinishing)
        assertEquals(listOf(3), order("K7QD").products!!.quantities)

        // Add Hummus from the menu, found by its search.
        edit.findViewById<View>(R.id.uiCvAddItems).performClick()
        val menu = TestSupport.next(edit, MenuListActivity::class.java)
        val menuRv = menu.findViewById<RecyclerView>(R.id.uiRvMenuList)
        // The search text "hum" leaves exactly one menu product, Hummus, so row 0 is the one
        // tapped.
        menu.findViewById<EditText>(R.id.uiEtSearch).setText("hum")
        TestSupport.idle()
        assertEquals(1, menuRv.adapter!!.itemCount)
        menuRv.getChildAt(0).performClick()
        val add = TestSupport.next(menu, FoodCustomizationActivity::class.java)
        add.findViewById<View>(R.id.uiCvAddToCart).performClick()
        TestSupport.idle()
        // The add screen sets result code 1010 on itself, and the new item is appended after P101.
        assertEquals(1010, shadowOf(add).resultCode)
        assertEquals(listOf("P101", "P103"), order("K7QD").products!!.items!!.map { it._id })
    }

    @Test
    fun productCustomisedWithTypePackageOptionsAndQuantity() {
        TestSupport.startApi()
        TestSupport.logIn()
        // M3XA starts with P102, so the first menu product, P101, is expected at index 1 of every
        // per-item array.
        val edit = openEditor("M3XA")
        edit.findViewById<View>(R.id.uiCvAddItems).performClick()
        val menu = TestSupport.next(edit, MenuListActivity::class.java)
        menu.findViewById<RecyclerView>(R.id.uiRvMenuList).getChildAt(0).performClick()
        val custom = TestSupport.next(menu, FoodCustomizationActivity::class.java)
        // `list` and `values` are re-queried on each call, because picking a type can rebuild the
        // package and option lists.
        fun list(id: Int) = custom.findViewById<RecyclerView>(id)
        val options = custom.findViewById<android.view.ViewGroup>(R.id.uiLlMealsContainer)
        // `values(i)` is the value list inside the i-th option group of the meals container.
        fun values(i: Int) = options.getChildAt(i).findViewById<RecyclerView>(R.id.uiRvValueList)

        // Choosing the second type reloads the packages, so the idle is needed before the package
        // list has its two rows.
        list(R.id.uiRvTypeList).getChildAt(1).performClick()
        TestSupport.idle()
        assertEquals(2, list(R.id.uiRvPackageList).childCount)
        list(R.id.uiRvPackageList).getChildAt(1).performClick()
        // These picks are the second value of the first option and both values of the second
        // option, which are asserted later as V12, V21 and V22.
        values(0).getChildAt(1).performClick()
        values(1).getChildAt(0).performClick()
        values(1).getChildAt(1).performClick()
        // Starting from 1, three plus taps stop at 3. The third tap shows the max_alert toast
        // instead of reaching 4.
        repeat(3) { custom.findViewById<View>(R.id.uiIvPlus).performClick() }
        assertEquals("3", custom.findViewById<TextView>(R.id.uiTvItemCount).text.toString())
        assertEquals(custom.getString(R.string.max_alert), ShadowToast.getTextOfLatestToast())
        TestSupport.idle()
        // 147.00 for three units is 49.00 each with the chosen type, package and values; the same
        // figure must be stored as the item's cost.
        assertEquals("147.00 SR", custom.findViewById<TextView>(R.id.uiTvTotalAmount).text.toString())

        custom.findViewById<View>(R.id.uiCvAddToCart).performClick()
        TestSupport.idle()
        // `items`, `quantities`, `productCosts`, `options` and `meals` are parallel lists indexed
        // by item position, and index 1 is the newly added product.
        val p = order("M3XA").products!!
        assertEquals(listOf("P102", "P101"), p.items!!.map { it._id })
        assertEquals(3, p.quantities!![1])
        assertEquals(147.0, p.productCosts!![1], 0.001)
        assertEquals(setOf("V12", "V21", "V22"), p.options!![1].flatMap { o -> o.values!!.map { it._id } }.toSet())
        assertEquals("K2", p.meals!![1]!!.packages!![0].id)
        assertEquals("T2", p.meals!![1]!!.types!![0].id)
    }

    @Test
    fun productWithoutArabicNameOrMaximumInArabic() {
        TestSupport.startApi()
        TestSupport.logIn()
        // The language is set before the activity is built, so the screen reads Arabic during its
        // creation.
        RuntimeEnvironment.getApplication().getPreferenceManager().language = Language.ARABIC
        // This product has no Arabic name and no maximum. The screen must still show the English
        // name and let the quantity rise.
        val product = ProductsModelForSep(_id = "P103", name = "Hummus", cost = 9.0, maxQuantity = null)
        // The product travels under the "key.product.model" extra, which the activity reads when
        // it is created.
        val intent = Intent(RuntimeEnvironment.getApplication(), FoodCustomizationActivity::class.java).putExtra("key.product.model", product)
        val custom = Robolectric.buildActivity(FoodCustomizationActivity::class.java, intent).setup().get()
        custom.findViewById<View>(R.id.uiIvPlus).performClick()
        assertEquals("2", custom.findViewById<TextView>(R.id.uiTvItemCount).text.toString())
        assertEquals("Hummus", custom.findViewById<TextView>(R.id.uiTvFoodTitle).text.toString())
    }
}
