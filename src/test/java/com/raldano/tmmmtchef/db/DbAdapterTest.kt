/*
 * Exercises the db package's top-level functions under Robolectric with a plain Application, so
 * the app's own startup takes no part, and empties every stored object before each test. The tests
 * cover the snooze list kept per new order, the order and support badge counts, the receipt
 * printing queue and the user profile with its auto print flag.
 */
package com.raldano.tmmmtchef.db

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DbAdapterTest {

    @Before
    fun clear() = deleteAllObjectsFromDB()

    @Test
    fun snoozeListKeepsOneEntryPerOrderAndPrunesStaleOnes() {
        saveAndUpdateNewOrdersToDB("A")
        saveAndUpdateNewOrdersToDB("B")
        assertTrue(setSnoozeToDB("A"))
        // A second snooze of the same order returns false and adds no entry.
        assertFalse(setSnoozeToDB("A"))
        setSnoozeOffToDB("A")
        assertEquals(listOf("A" to true), getSnoozeListFromDB().map { it.orderId to it.isSnoozeEnded })

        assertTrue(deleteNewOrderFromDB("A"))
        assertTrue(setSnoozeToDB("B"))
        assertEquals(listOf("B"), getSnoozeListFromDB().map { it.orderId })
    }

    @Test
    fun orderBadgeIsReplacedPerOrderAndSupportCountKept() {
        saveOrderBadgeToDB(1, "A")
        // Without createDummyRealmObjectsIfNull first, an order badge is saved with no order
        // counts.
        assertNull(getBadgeFromDB()!!.orderCounts)
        deleteAllObjectsFromDB()

        createDummyRealmObjectsIfNull()
        saveSupportBadgeToDB(3)
        saveOrderBadgeToDB(1, "A")
        saveOrderBadgeToDB(2, "B")
        saveOrderBadgeToDB(4, "A")
        val badge = getBadgeFromDB()!!
        // Saving A again replaces its count and moves it after B: 1 for A, 2 for B, then 4 for A
        // leaves B 2, A 4.
        assertEquals(listOf("B" to 2, "A" to 4), badge.orderCounts!!.map { it.orderId to it.orderCount })
        assertEquals(3, badge.supportCount)

        saveSupportBadgeToDB(5)
        // Saving the support count keeps both order entries.
        assertEquals(2, getBadgeFromDB()!!.orderCounts!!.size)
    }

    @Test
    fun receiptQueueIsMarkedPrintedAndClearsOneDayOldEntry() {
        // A null order reads as already printed.
        assertTrue(getReceiptPrintedStatus(null))
        assertFalse(isOrderInQueue("A"))
        queueReceiptPrinting("A")
        assertTrue(isOrderInQueue("A"))
        assertFalse(getReceiptPrintedStatus("A"))
        updateReceiptPrinted("A")
        assertTrue(getReceiptPrintedStatus("A"))

        val twoDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2)
        saveAndUpdateToDB(ReceiptPrintDbModel("old1", true, twoDaysAgo))
        saveAndUpdateToDB(ReceiptPrintDbModel("old2", true, twoDaysAgo))
        clearOldReceiptPrintingQueue()
        assertEquals(listOf(false, true, true), listOf("old1", "old2", "A").map { isOrderInQueue(it) })
    }

    @Test
    fun profileIsSavedReadBackAndAutoPrintDefaultsOn() {
        assertTrue(getAutoPrintStateFromDB())
        saveAndUpdateUserProfileToDB(UserDbModel(pkid = 7, token = "t1", isAutoPrint = false))
        val managed = getManagedProfileFromDB()!!
        assertFalse(getAutoPrintStateFromDB())

        updateUserProfileToDB { token = "t2" }
        assertEquals("t2", getUserProfileFromDB()!!.token)
        // A save with the same pkid updates the managed object read earlier. Since this model sets
        // no isAutoPrint, the save also turns auto print back on.
        saveAndUpdateUserProfileToDB(UserDbModel(pkid = 7, token = "t3"))
        assertEquals("t3", managed.token)
        assertTrue(getAutoPrintStateFromDB())
    }
}
