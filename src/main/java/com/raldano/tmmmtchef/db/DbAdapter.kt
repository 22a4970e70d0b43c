/*
 * Stores and reads app state in the default Realm through top-level functions. Writers build a
 * model and pass it to saveAndUpdateToDB. Copying readers query a model class and return detached
 * copies through copyFromRealm. The "managed" getters return live objects from a Realm they leave
 * open. Badge and snooze writers load the stored copy, change it in memory and save a whole new
 * model, and every snooze write prunes the list against the stored new orders first.
 * createDummyRealmObjectsIfNull seeds default rows so that first-row queries find something.
 */
package com.raldano.tmmmtchef.db

import app.ui.extensions.booleanOrDefault
import com.raldano.tmmmtchef.model.LogConfiguration
import io.realm.RealmList
import java.util.Calendar
import java.util.concurrent.TimeUnit

/* ++++ SAVE TO DB ++++ */
fun saveAndUpdateUserProfileToDB(userDbModel: UserDbModel) {
    saveAndUpdateToDB(userDbModel)
}
fun savePushListenerToDB(pushListenerDbModel: PushListenerDbModel) {
    saveAndUpdateToDB(pushListenerDbModel)
}
fun saveOrderBadgeToDB(orderCount: Int, orderId: String?) {
    // getBadgeFromDB runs twice here, and each call makes its own query. The support count falls
    // back to 0 when no badge row exists.
    val existingSupportBadge = getBadgeFromDB()?.supportCount ?: 0
    val existingBadge = getBadgeFromDB()?.orderCounts
    // When no badge row is stored, existingBadge is null, so nothing is removed or added and the
    // saved BadgeModel has a null order list. Example: stored [(2,"A"),(1,"B")], call (5,"A"),
    // result [(1,"B"),(5,"A")].
    existingBadge?.apply {
        // Removing the earlier entry for the same orderId keeps one count per order. A null
        // orderId matches a stored entry whose orderId is null.
        existingBadge.find { it.orderId == orderId }?.let { orderBadge ->
            remove(orderBadge)
        }
    }
    existingBadge?.add(OrderBadgeModel(orderCount, orderId))
    saveAndUpdateToDB(BadgeModel(existingBadge, existingSupportBadge))
}
/**
 * This keeps the stored order badges and replaces the support count with supportCount.
 */
fun saveSupportBadgeToDB(supportCount: Int) {
    val existingBadge = getBadgeFromDB()?.orderCounts
    // With no stored badge, the order list passed here is null.
    saveAndUpdateToDB(BadgeModel(existingBadge, supportCount))
}
fun saveBannerToDB(bannerDBPushModel: BannerPushDBModel) {
    saveAndUpdateToDB(bannerDBPushModel)
}
fun saveCancelReasonsToDB(cancelReasons: List<CancelReasonModel>) {
    // The reasons are stamped with the current time in milliseconds and copied into a fresh
    // RealmList for the stored model.
    val calendar = Calendar.getInstance()
    saveAndUpdateToDB(CancelReasonDbModel(calendar.timeInMillis, RealmList<CancelReasonModel>().apply { addAll(cancelReasons) }))
}
fun saveAndUpdateOrdersPushToDB(orderPushDbModel: OrderPushDbModel) {
    saveAndUpdateToDB(orderPushDbModel)
}
fun saveAndUpdateNewOrdersToDB(orderId: String?) {
    saveAndUpdateToDB(NewOrdersDbModel(orderId))
}
fun saveAndUpdateJobRescheduleToDB(reSchedule: Boolean) {
    saveAndUpdateToDB(JobRescheduleDbModel(reSchedule))
}
fun saveAppBackgroundStateToDB(background: Boolean) {
    saveAndUpdateToDB(AppStateDbModel(background))
}
fun saveCallStateToDB(callState: Boolean) {
    saveAndUpdateToDB(CallStateDbModel(callState))
}
/**
 * After pruning, any entry for orderId is replaced with one built with true as its second
 * argument. The order ends up in the list whether or not it was there before.
 */
fun setSnoozeOffToDB(orderId: String?) {
    clearSnoozeList()
    val snoozeList = getSnoozeListFromDB()
    snoozeList.find { it.orderId == orderId }?.let { snoozeList.remove(it) }
    snoozeList.add(SnoozeDetailsDbModel(orderId, true))
    saveAndUpdateToDB(SnoozeDbModel(RealmList<SnoozeDetailsDbModel>().apply { addAll(snoozeList) }))
}
/**
 * Returns false when orderId is already listed. The prune inside clearSnoozeList has still been
 * saved at that point. Otherwise it appends an entry with false as its second argument, saves, and
 * returns true.
 */
fun setSnoozeToDB(orderId: String?): Boolean {
    clearSnoozeList()
    val snoozeList = getSnoozeListFromDB()
    if (snoozeList.find { it.orderId == orderId } != null) return false
    snoozeList.add(SnoozeDetailsDbModel(orderId, false))
    saveAndUpdateToDB(SnoozeDbModel(RealmList<SnoozeDetailsDbModel>().apply { addAll(snoozeList) }))
    return true
}

fun updateReceiptPrinted(orderId: String?) {
    // A null orderId saves nothing. This call passes true to ReceiptPrintDbModel, while
    // queueReceiptPrinting relies on the constructor's default.
    orderId?.also { saveAndUpdateToDB(ReceiptPrintDbModel(it, true)) }
}

fun queueReceiptPrinting(orderId: String?) {
    orderId?.also { saveAndUpdateToDB(ReceiptPrintDbModel(it)) }
}

// Drops snoozed entries whose order is no longer among the new orders
fun clearSnoozeList() {
    // Works on a detached copy. It collects entries whose orderId has no match in
    // getNewOrdersFromDB, removes them, and saves the rest as a new SnoozeDbModel. Example:
    // snoozed [A,B] and new orders [B] saves [B]. If there are no new orders, every entry is
    // dropped.
    val snoozeList = getSnoozeListFromDB()
    ArrayList<SnoozeDetailsDbModel>().apply {
        val newOrderList = getNewOrdersFromDB()
        snoozeList.forEach {
            if (newOrderList.none  { order -> order.orderId == it.orderId }) {
                this.add(it)
            }
        }
    }.also {
        snoozeList.removeAll(it)
        val remainingSnoozeList = RealmList<SnoozeDetailsDbModel>().apply { addAll(snoozeList) }
        saveAndUpdateToDB(SnoozeDbModel(remainingSnoozeList))
    }
}
fun clearOldReceiptPrintingQueue() {
    // The cutoff is the current time minus 86,400,000 ms. findFirst means each call deletes at
    // most one stale record.
    getDefaultRealm().use { it.where(ReceiptPrintDbModel::class.java)
        .lessThan("lastUpdated", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1))
        .findFirst()?.takeIf { it.isValid }?.also { deleteItemFromDB(it) } }
}
fun setLoggingToDB(logConfig: LogConfiguration) {
    // Nothing is saved when config or log is null. A null isEnabled becomes false, null tags
    // become an empty list, and lastUpdated is set to the current time.
    logConfig.config?.log?.also {
        saveAndUpdateToDB(LoggingDbModel(it.isEnabled == true, RealmList<String>().apply { addAll(it.tags ?: emptyList()) }, System.currentTimeMillis()))
    }
}
/**
 * Without an argument, the stored pending flag is false.
 */
fun setProductListUpdateToDB(pending: Boolean = false) {
    saveAndUpdateToDB(ProductListUpdateDbModel(pending))
}


/* +++++ GET FROM DB +++++*/
//GET USER PROFILE
fun getUserProfileFromDB(): UserDbModel? = getDefaultRealm().use { it.where(UserDbModel::class.java).findFirst().takeIf { it?.isValid == true }?.let { realmObject -> it.copyFromRealm(realmObject) } }
/**
 * Like the other single-row getters, this one takes the first row and skips it if invalid. It
 * copies the row out before use closes the Realm, so the caller gets a detached object that still
 * works after the close. Returns null when no row exists.
 */
fun getPushListenerFromDB(): PushListenerDbModel? = getDefaultRealm().use { it.where(PushListenerDbModel::class.java).findFirst().takeIf { it?.isValid == true }?.let { realmObject -> it.copyFromRealm(realmObject) } }
fun getOrderPushFromDB(): OrderPushDbModel? = getDefaultRealm().use { it.where(OrderPushDbModel::class.java).findFirst().takeIf { it?.isValid == true }?.let { realmObject -> it.copyFromRealm(realmObject) } }
/**
 * Returns detached copies of every row, or an empty list when there are none.
 */
fun getNewOrdersFromDB(): List<NewOrdersDbModel> = getDefaultRealm().use { it.copyFromRealm(it.where(NewOrdersDbModel::class.java).findAll()) }
/**
 * Returns true when no user row is stored.
 */
fun getAutoPrintStateFromDB(): Boolean = getDefaultRealm().use { it.where(UserDbModel::class.java).findFirst().takeIf { it?.isValid == true }?.let { realmObject -> it.copyFromRealm(realmObject) } }?.isAutoPrint ?: true
fun getJobRescheduleFromDB(): JobRescheduleDbModel? = getDefaultRealm().use { it.where(JobRescheduleDbModel::class.java).findFirst().takeIf { it?.isValid == true }?.let { realmObject -> it.copyFromRealm(realmObject) } }
/**
 * Returns false when no reschedule row is stored.
 */
fun getJobRescheduleStateFromDB(): Boolean = getDefaultRealm().use { it.where(JobRescheduleDbModel::class.java).findFirst().takeIf { it?.isValid == true }?.let { realmObject -> it.copyFromRealm(realmObject) } }?.reSchedule ?: false
fun getBackgroundStateFromDB(): Boolean = getDefaultRealm().use { it.where(AppStateDbModel::class.java).findFirst().takeIf { it?.isValid == true }?.let { realmObject -> it.copyFromRealm(realmObject) } }?.isBackgrounded ?: false
fun getCallStateFromDB(): CallStateDbModel? = getDefaultRealm().use { it.where(CallStateDbModel::class.java).findFirst().takeIf { it?.isValid == true }?.let { realmObject -> it.copyFromRealm(realmObject) } }
/**
 * Returns a mutable ArrayList that is never null and is empty when the row or its list is missing.
 * Changes to it persist only if saved back, as the snooze writers do.
 */
fun getSnoozeListFromDB(): ArrayList<SnoozeDetailsDbModel> = getDefaultRealm().use { it.where(SnoozeDbModel::class.java).findFirst().takeIf { it?.isValid == true }?.let { realmObject -> it.copyFromRealm(realmObject) } }?.snoozeList?.toList()?.let { ArrayList(it) } ?: arrayListOf()
fun getSnoozeFromDB(): SnoozeDbModel? = getDefaultRealm().use { it.where(SnoozeDbModel::class.java).findFirst().takeIf { it?.isValid == true }?.let { realmObject -> it.copyFromRealm(realmObject) } }
/**
 * Unlike the other getters, this one filters: it returns the first banner whose isShown is false.
 */
fun getUnreadBannerFromDB(): BannerPushDBModel? = getDefaultRealm().use { it.where(BannerPushDBModel::class.java).equalTo("isShown", false)?.findFirst()?.takeIf { it.isValid }?.let { realmObject -> it.copyFromRealm(realmObject) } }
fun getCancleReasonFromDB(): CancelReasonDbModel? = getDefaultRealm().use { it.where(CancelReasonDbModel::class.java).findFirst().takeIf { it?.isValid == true }?.let { realmObject -> it.copyFromRealm(realmObject) } }
fun getCancelReasonsListFromDB(): List<CancelReasonModel>? = getDefaultRealm().use { it.where(CancelReasonDbModel::class.java).findFirst().takeIf { it?.isValid == true }?.let { realmObject -> it.copyFromRealm(realmObject) } }?.reasons?.toList()
fun getBadgeFromDB(): BadgeModel? = getDefaultRealm().use { it.where(BadgeModel::class.java).findFirst().takeIf { it?.isValid == true }?.let { realmObject -> it.copyFromRealm(realmObject) } }
/**
 * A null orderId yields true. Otherwise the stored isReceiptPrinted for that order goes through
 * booleanOrDefault(true).
 */
fun getReceiptPrintedStatus(orderId: String?): Boolean = orderId?.let { id -> getDefaultRealm().use { it.where(ReceiptPrintDbModel::class.java).equalTo("orderId", id).findFirst().takeIf { it?.isValid == true }?.let { realmObject -> it.copyFromRealm(realmObject) } }?.isReceiptPrinted.booleanOrDefault(true) } ?: true
fun getLoggingFromDB(): LoggingDbModel? = getDefaultRealm().use { it.where(LoggingDbModel::class.java).findFirst().takeIf { it?.isValid == true }?.let { realmObject -> it.copyFromRealm(realmObject) } }
fun getProductListUpdateFromDB(): ProductListUpdateDbModel? = getDefaultRealm().use { it.where(ProductListUpdateDbModel::class.java).findFirst().takeIf { it?.isValid == true }?.let { realmObject -> it.copyFromRealm(realmObject) } }

/**
 * True only when a ReceiptPrintDbModel exists for a non-null orderId, whether it was queued or
 * already printed.
 */
fun isOrderInQueue(orderId: String?): Boolean = orderId?.let { id -> getDefaultRealm().use { it.where(ReceiptPrintDbModel::class.java).equalTo("orderId", id).findFirst().takeIf { it?.isValid == true }?.let { realmObject -> it.copyFromRealm(realmObject) } } != null } ?: false

/* +++++ MANAGED DB ITEMS +++++*/
fun getManagedProfileFromDbAsync(): UserDbModel = getDefaultRealm().where(UserDbModel::class.java).findFirstAsync()
/**
 * Managed getters never close the Realm they open. The object stays live only while that instance
 * is open and must be used on its thread. The Async variants return an object that fills in later.
 */
fun getManagedProfileFromDB(): UserDbModel? = getDefaultRealm().where(UserDbModel::class.java).findFirst().takeIf { it?.isValid == true }
fun updateUserProfileToDB(update: UserDbModel.() -> Unit) {
    // The lambda runs with the profile as its receiver inside transactionOnFirstItem.
    transactionOnFirstItem(update)
}
fun getManagedSnoozeFromDB(): SnoozeDbModel? = getDefaultRealm().where(SnoozeDbModel::class.java).findFirst().takeIf { it?.isValid == true }
fun getManagedBadgeFromDB(): BadgeModel? = getDefaultRealm().where(BadgeModel::class.java).findFirst().takeIf { it?.isValid == true }
fun getManagedBadgeFromDbAsync(): BadgeModel = getDefaultRealm().where(BadgeModel::class.java).findFirstAsync()
fun getManagedCallStateFromDB(): CallStateDbModel? = getDefaultRealm().where(CallStateDbModel::class.java).findFirst().takeIf { it?.isValid == true }
fun getManagedJobRescheduleStateFromDB(): JobRescheduleDbModel? = getDefaultRealm().where(JobRescheduleDbModel::class.java).findFirst().takeIf { it?.isValid == true }
fun getManagedJobRescheduleStateFromDbAsync(): JobRescheduleDbModel = getDefaultRealm().where(JobRescheduleDbModel::class.java).findFirstAsync()
fun getManagedLoggingFromDB(): LoggingDbModel? = getDefaultRealm().where(LoggingDbModel::class.java).findFirst().takeIf { it?.isValid == true }
fun getManagedOrderPushFromDB(): OrderPushDbModel? = getDefaultRealm().where(OrderPushDbModel::class.java).findFirst().takeIf { it?.isValid == true }
fun getManagedOrderPushFromDbAsync(): OrderPushDbModel = getDefaultRealm().where(OrderPushDbModel::class.java).findFirstAsync()
fun getManagedProductListUpdateFromDB(): ProductListUpdateDbModel? = getDefaultRealm().where(ProductListUpdateDbModel::class.java).findFirst().takeIf { it?.isValid == true }
fun getManagedProductListUpdateFromDbAsync(): ProductListUpdateDbModel = getDefaultRealm().where(ProductListUpdateDbModel::class.java).findFirstAsync()
fun getManagedPushListenerFromDB(): PushListenerDbModel? = getDefaultRealm().where(PushListenerDbModel::class.java).findFirst().takeIf { it?.isValid == true }

/* ++++ CREATE DUMMY DB OBJECT ++++ */
fun createDummyRealmObjectsIfNull() {
    // Each block checks with a copying getter and saves a default model only when no row exists,
    // so calling this again keeps existing data.
    with(getPushListenerFromDB()) {
        if (this == null) {
            saveAndUpdateToDB(PushListenerDbModel())
        }
    }
    with(getOrderPushFromDB()) {
        if (this == null) {
            saveAndUpdateToDB(OrderPushDbModel())
        }
    }
    with(getCallStateFromDB()) {
        if (this == null) {
            saveAndUpdateToDB(CallStateDbModel())
        }
    }
    with(getBadgeFromDB()) {
        if (this == null) {
            // The badge is seeded with an empty order list and a support count of 0.
            saveAndUpdateToDB(BadgeModel(RealmList(), 0))
        }
    }
    with(getSnoozeFromDB()) {
        if (this == null) {
            saveAndUpdateToDB(SnoozeDbModel())
        }
    }
    with(getNewOrdersFromDB()) {
        if (this == null) {
            saveAndUpdateToDB(NewOrdersDbModel())
        }
    }
    with(getJobRescheduleFromDB()) {
        if (this == null) {
            saveAndUpdateToDB(JobRescheduleDbModel())
        }
    }
    with(getProductListUpdateFromDB()) {
        if (this == null) {
            saveAndUpdateToDB(ProductListUpdateDbModel())
        }
    }

    with(getLoggingFromDB()) {
        if (this == null) {
            // Logging is seeded as disabled with no tags.
            saveAndUpdateToDB(LoggingDbModel(false, RealmList()))
        }
    }
}

fun deleteNewOrderFromDB(orderId: String?): Boolean {
    // The return true inside the lambda exits deleteNewOrderFromDB directly. use still closes the
    // Realm on that path. Returns false when no valid row matches orderId.
    return getDefaultRealm().use { it.where(NewOrdersDbModel::class.java).equalTo("orderId", orderId).findFirst()?.takeIf { it.isValid }?.let {
        deleteItemFromDB(it)
        return true
    } ?: false }
}
