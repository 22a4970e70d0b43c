/*
 * Builds an order receipt and sends it line by line to the shared PrinterManager instance, for
 * either a full OrderModel or a LiteOrderModel. Each public entry point turns the order into an
 * item list, then calls the private helpers in a fixed top-to-bottom order: optional
 * finished-orders count, logo, header, order id, date, column headers and items framed by star
 * lines, total, then driver name and phone. Every helper only writes formatted text, columns or a
 * bitmap; the isArabic flag mirrors column order and alignment for right-to-left layout. commit is
 * called after all content and before the paper cut.
 */
package app.printer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import app.ui.extensions.formatUTC
import app.ui.extensions.toLiteOrderItems
import app.ui.extensions.toOrderItems
import com.raldano.tmmmtchef.R
import com.raldano.tmmmtchef.model.LiteOrderItemModel
import com.raldano.tmmmtchef.model.LiteOrderModel
import com.raldano.tmmmtchef.model.OrderItemModel
import com.raldano.tmmmtchef.model.OrderModel
import java.util.ArrayList
import java.util.Locale

/**
 * Holds no fields, so every call works only through PrinterManager.getInstance().
 */
object ReceiptPrinter {

    /**
     * Called last in both entry points, after finishPrinting has committed the content.
     */
    private fun cutPaper() {
        PrinterManager.getInstance().cutPaper()
    }


    /**
     * Scales width and height separately, so the aspect ratio is not kept. For example, a 300x130
     * source gets scale factors 0.5 and 0.5 and becomes 150x65.
     */
    private fun resizeBitmap(originalBitmap: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        val width = originalBitmap.width
        val height = originalBitmap.height
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)
        val resizedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, width, height, matrix, false)
        // The source bitmap is recycled here, so callers must use only the returned bitmap
        // afterwards.
        originalBitmap.recycle()
        return resizedBitmap
    }

    /**
     * Sums item quantities and counts a null quantity as 0. For example, quantities 2, null and 3
     * give 5.
     */
    private fun countItems(orderItems: ArrayList<OrderItemModel>): Int {
        var sum = 0
        for (item in orderItems) {
            sum += item.quantity ?: 0
        }
        return sum
    }

    /**
     * Same sum as countItems, over the lite item model.
     */
    private fun countLiteItems(orderItems: ArrayList<LiteOrderItemModel>): Int {
        var sum = 0
        for (item in orderItems) {
            sum += item.quantity ?: 0
        }
        return sum
    }

    /**
     * Two equal-width columns. Arabic puts the driver name on the start side and the label on the
     * end side, and English swaps them. A null name is passed on unchanged.
     */
    private fun printDriverName(isArabic: Boolean, driverName: String?) {
        if (isArabic) {
            PrinterManager.getInstance().printColumns(
                arrayOf(driverName, "كابتن تمت"),
                intArrayOf(1, 1),
                intArrayOf(Alignment.START.value, Alignment.END.value),
                24f,
                true
            )
        } else {
            PrinterManager.getInstance().printColumns(
                arrayOf("RaldaNo Captain", driverName),
                intArrayOf(1, 1),
                intArrayOf(Alignment.START.value, Alignment.END.value),
                24f,
                true
            )
        }
    }

    /**
     * Prints the date centered. It receives null when the order has no createdAt.
     */
    private fun printDate(date: String?) {
        PrinterManager.getInstance().printFormattedText(date, 24f, true, false,  Alignment.MIDDLE.value)
    }

    /**
     * Centered separator used above and below the column headers, the item list and the total.
     */
    private fun printStars() {
        PrinterManager.getInstance().printFormattedText("*******************************", 24f, false, false, Alignment.MIDDLE.value)
    }

    /**
     * English columns are quantity, name and cost with weights 1:5:2. Arabic reverses both the
     * values and the weights, so the name keeps the widest column. For example, quantity null and
     * cost 12.5 in English give "x0", name, "12.50".
     */
    private fun printItemLine(name: String, quantity: Int?, cost: Double?, isArabic: Boolean) {
        // A null cost stays null and is passed to printColumns as is.
        val formattedCost = cost?.formatDecimal()
        if (isArabic) {
            PrinterManager.getInstance().printColumns(
                arrayOf(formattedCost, name, "x" + (quantity ?: 0)),
                intArrayOf(2, 5, 1),
                intArrayOf(Alignment.START.value, Alignment.MIDDLE.value, Alignment.END.value),
                24f,
                true
            )
        } else {
            PrinterManager.getInstance().printColumns(
                arrayOf("x" + (quantity ?: 0), name, formattedCost),
                intArrayOf(1, 5, 2),
                intArrayOf(Alignment.START.value,Alignment.MIDDLE.value, Alignment.END.value),
                24f,
                true
            )
        }
    }

    /**
     * The display name is the item's language-specific name, followed by the first meal type and
     * the first package, each prefixed with " / ". For example, enName "Burger" with first type
     * "Large" and no packages gives "Burger / Large". Each item then gets its option lines and
     * notes.
     */
    private fun printOrderItems(orders: ArrayList<OrderItemModel>, isArabic: Boolean) {
        for (i in orders.indices) {
            val order = orders[i]
            val name = if (isArabic) {
                // Only element 0 of types is used. Any further types are not printed.
                val type = if (order.meal?.types != null && order.meal?.types?.isNotEmpty()==true) " / " + order.meal?.types?.get(0)?.arName else ""
                val mealPackage = if (order.meal?.packages != null && order.meal?.packages?.isNotEmpty()==true) " / " + order.meal?.packages?.get(0)?.arName else ""
                order.arName + type + mealPackage
            } else {
                val type = if (order.meal?.types != null && order.meal?.types?.isNotEmpty()==true) " / " + order.meal?.types?.get(0)?.name else ""
                val mealPackage = if (order.meal?.packages != null && order.meal?.packages?.isNotEmpty()==true) " / " + order.meal?.packages?.get(0)?.name else ""
                order.enName + type + mealPackage
            }

            printItemLine(name, order.quantity, order.cost, isArabic)
            // Option lines are printed only for items that have at least one option.
            if (order.options.size > 0) {
                printOptions(order, isArabic)
            }
            // Notes are printed only when non-null and non-empty, so printNotes never gets null
            // here.
            if(order.productNotes!=null && order.productNotes?.isNotEmpty()==true)
                printNotes(order.productNotes, isArabic)
            // The dashed separator goes only between items, so a one-item order prints none.
            if (i != orders.lastIndex) printDashedLine()
        }
    }

    /**
     * Same layout as printOrderItems for the lite model, with options printed by printLiteOptions.
     */
    private fun printLiteOrderItems(orders: ArrayList<LiteOrderItemModel>, isArabic: Boolean) {
        for (i in orders.indices) {
            val order = orders[i]
            val name = if (isArabic) {
                val type = if (order.meal?.types != null && order.meal?.types?.isNotEmpty()==true) " / " + order.meal?.types?.get(0)?.arName else ""
                val mealPackage = if (order.meal?.packages != null && order.meal?.packages?.isNotEmpty()==true) " / " + order.meal?.packages?.get(0)?.arName else ""
                order.arName + type + mealPackage
            } else {
                val type = if (order.meal?.types != null && order.meal?.types?.isNotEmpty()==true) " / " + order.meal?.types?.get(0)?.name else ""
                val mealPackage = if (order.meal?.packages != null && order.meal?.packages?.isNotEmpty()==true) " / " + order.meal?.packages?.get(0)?.name else ""
                order.enName + type + mealPackage
            }
            printItemLine(name, order.quantity, order.cost, isArabic)
            if (order.options.size > 0) printLiteOptions(order, isArabic)
            if(order.productNotes!=null && order.productNotes?.isNotEmpty()==true)
                printNotes(order.productNotes, isArabic)
            if (i != orders.lastIndex) printDashedLine()
        }
    }

    private fun printDashedLine() {
        // Uses 16f instead of the 24f of most text lines.
        PrinterManager.getInstance().printFormattedText("----------------------------------------------", 16f, false, false, Alignment.MIDDLE.value)
    }

    /**
     * Prints one line per option value, not one per option. For example, option "Sauce" with
     * values "Hot" and "Mild" gives "Sauce - Hot" and "Sauce - Mild". An option whose values are
     * null prints nothing. In Arabic, a null Arabic option or value name falls back to the English
     * one.
     */
    private fun printLiteOptions(order: LiteOrderItemModel, isArabic: Boolean) {
        val options = order.options
        for (option in options) {
            val values = option.values
            if (values != null) {
                for (value in values) {
                    val optionText = StringBuilder()
                    if (isArabic) {
                        optionText.append(if (option.arOption != null) option.arOption else option.option)
                            .append(" - ").append(if (value.arValue != null) value.arValue else value.value)
                    } else {
                        optionText.append(option.option).append(" - ").append(value.value)
                    }
                    printOption(optionText.toString(), isArabic)
                }
            }
        }
    }


    /**
     * Decodes the drawable on every receipt, scales it to 150x65 and prints the resized copy.
     */
    private fun printLogo(context: Context) {
        val logo = BitmapFactory.decodeResource(context.resources, R.drawable.img_raldano_logo)
        val resized = resizeBitmap(logo, 150, 65)
        PrinterManager.getInstance().printBitmap(resized)
    }

    /**
     * Weights 1:4 give the phone number most of the row. Arabic mirrors the order and the weights.
     */
    private fun printPhone(isArabic: Boolean, phone: String) {
        if (isArabic) {
            PrinterManager.getInstance().printColumns(
                arrayOf(phone, "جوال"),
                intArrayOf(4, 1),
                intArrayOf(Alignment.START.value, Alignment.END.value),
                24f,
                true
            )
        } else {
            PrinterManager.getInstance().printColumns(
                arrayOf("Mobile", phone),
                intArrayOf(1, 4),
                intArrayOf(Alignment.START.value, Alignment.END.value),
                24f,
                true
            )
        }
    }

    /**
     * The Arabic variant puts the label after the note text and aligns it to the end. The English
     * variant wraps the note as "(*note: ...)" aligned to the start.
     */
    private fun printNotes(notes: String?, isArabic: Boolean) {
        if (isArabic) {
            PrinterManager.getInstance().printFormattedText("(" + notes + "(*ملحوظة: ", 24f, false, false,  Alignment.END.value)
        } else {
            PrinterManager.getInstance()
                .printFormattedText("(*note: $notes)", 24f, true, false,  Alignment.START.value)
        }
    }

    /**
     * Both languages use the " # " prefix and 22f. Only the alignment differs, END for Arabic and
     * START for English.
     */
    private fun printOption(option: String, isArabic: Boolean) {
        if (isArabic) {
            PrinterManager.getInstance().printFormattedText(" # $option", 22f, true, false, Alignment.END.value)
        } else {
            PrinterManager.getInstance().printFormattedText(" # $option", 22f, true, false, Alignment.START.value)
        }
    }

    /**
     * Same per-value expansion and Arabic fallback as printLiteOptions, for the full item model.
     */
    private fun printOptions(order: OrderItemModel, isArabic: Boolean) {
        val options = order.options
        for (option in options) {
            val values = option.values
            if (values != null) {
                for (value in values) {
                    val optionText = StringBuilder()
                    if (isArabic) {
                        optionText.append(if (option.arOption != null) option.arOption else option.option)
                            .append(" - ").append(if (value.arValue != null) value.arValue else value.value)
                    } else {
                        optionText.append(option.option).append(" - ").append(value.value)
                    }
                    printOption(optionText.toString(), isArabic)
                }
            }
        }
    }

    private fun printHeader() {
        // A fixed bilingual title, printed the same whatever isArabic is.
        PrinterManager.getInstance().printFormattedText("RaldaNo | تمت", 24f, true, false, Alignment.MIDDLE.value)
    }


    /**
     * Both entry points call this after all content and before cutPaper.
     */
    private fun finishPrinting() {
        PrinterManager.getInstance().commit()
    }

    /**
     * The labels follow the same column order as printItemLine in each language, but with equal
     * 1:1:1 weights.
     */
    private fun printColumnHeaders(isArabic: Boolean) {
        if (isArabic) {
            PrinterManager.getInstance().printColumns(
                arrayOf("التكلفة", "المنتج", "الكمية"),
                intArrayOf(1, 1, 1),
                intArrayOf(Alignment.START.value, Alignment.MIDDLE.value, Alignment.END.value),
                24f,
                true
            )
        } else {
            PrinterManager.getInstance().printColumns(
                arrayOf("Qty", "Item", "Cost"),
                intArrayOf(1, 1, 1),
                intArrayOf(Alignment.START.value,Alignment.MIDDLE.value, Alignment.END.value),
                24f,
                true
            )
        }
    }

    /**
     * Uses 32f, larger than the surrounding text lines. A null id is passed through.
     */
    private fun printOrderId(orderId: String?) {
        PrinterManager.getInstance().printFormattedText(orderId, 32f, true, false, Alignment.MIDDLE.value)
    }

    /**
     * SR is appended with no space, so a cost of 45.0 prints "45.00SR". A null cost leaves the
     * amount column null. Weights 2:3 are mirrored to 3:2 in Arabic, keeping the amount in the
     * wider column.
     */
    private fun printTotal(cost: Double?, itemsCount: Int?, isArabic: Boolean) {
        val total = cost?.formatDecimal()
        if (isArabic) {
            PrinterManager.getInstance().printColumns(
                arrayOf(total?.plus("SR"), "المجموع"),
                intArrayOf(3, 2),
                intArrayOf(Alignment.START.value, Alignment.END.value),
                36f,
                true
            )
        } else {
            PrinterManager.getInstance().printColumns(
                arrayOf("Total", total?.plus("SR")),
                intArrayOf(2, 3),
                intArrayOf(Alignment.START.value, Alignment.END.value),
                36f,
                true
            )
        }
    }

    private fun printFinishedOrdersCount(count: Int?) {
        // Callers pass only counts above 0, so the null-to-"null" case of toString is not reached.
        // This end-aligned line is printed before the logo, at the very top.
        PrinterManager.getInstance().printFormattedText(count.toString(), 24f, true, false, Alignment.END.value)
    }



   /**
    * A null order prints nothing, with no commit and no paper cut.
    */
   fun printLiteOrder(context: Context, orderData: LiteOrderModel?, isArabic: Boolean) {
        if (orderData != null) {
            val orderItems = toLiteOrderItems(orderData)
            val ordersCount = orderData.userFinishedOrdersCount
            // A missing or zero count leaves out the top count line.
            if (ordersCount != null && ordersCount > 0) {
                printFinishedOrdersCount(ordersCount)
            }
            printLogo(context)
            printHeader()
            printOrderId(orderData._id)
            val dateStr = orderData.createdAt
            // createdAt is formatted with the pattern "MMM-dd-yy hh:mm a". A missing value leads
            // to printDate(null).
            val date = if (dateStr != null) dateStr.formatUTC("MMM-dd-yy hh:mm a") else null
            printDate(date)
            printStars()
            printColumnHeaders(isArabic)
            printStars()
            printLiteOrderItems(orderItems, isArabic)
            printStars()
            // The printed amount is the order's products totalCost, not a sum of the line costs.
            printTotal(orderData.products?.totalCost, countLiteItems(orderItems), isArabic)
            printStars()
            printDriverName(isArabic, orderData.driverName)
            // The code and the mobile number are joined by one space, and each missing part
            // becomes an empty string, so both missing gives a single space.
            val phone = "${orderData.driverCCode ?: ""} ${orderData.driverMobile ?: ""}"
            printPhone(isArabic, phone)
            finishPrinting()
            cutPaper()
        }
    }

    /**
     * Same print sequence as printLiteOrder. Items come from toOrderItems, and the phone comes
     * from the nested driver object.
     */
    fun printOrder(context: Context, orderData: OrderModel?, isArabic: Boolean) {
        if (orderData != null) {
            val orderItems = toOrderItems(orderData)
            val ordersCount = orderData.userFinishedOrdersCount
            if (ordersCount != null && ordersCount > 0) {
                printFinishedOrdersCount(ordersCount)
            }
            printLogo(context)
            printHeader()
            printOrderId(orderData._id)
            val dateStr = orderData.createdAt
            val date = if (dateStr != null) dateStr.formatUTC("MMM-dd-yy hh:mm a") else null
            printDate(date)
            printStars()
            printColumnHeaders(isArabic)
            printStars()
            printOrderItems(orderItems, isArabic)
            printStars()
            printTotal(orderData.products?.totalCost, countItems(orderItems), isArabic)
            printStars()
            printDriverName(isArabic, orderData.driverName)
            // driver may be null. Then both parts fall back to empty strings, just like missing
            // fields.
            val phone = "${orderData.driver?.countryCode ?: ""} ${orderData.driver?.mobile ?: ""}"
            printPhone(isArabic, phone)
            finishPrinting()
            cutPaper()
        }
    }

    /**
     * Always gives exactly two decimals, and Locale.ENGLISH keeps the dot separator and Western
     * digits whatever the device locale is. For example, 7.5 becomes "7.50".
     */
    fun <T : Number> T.formatDecimal(): String {
        return String.format(Locale.ENGLISH, "%.2f", this)
    }
}
