/*
 * Gives each order lifecycle and order-product change event a short string code.
 */
package app.common.enums

enum class OrderEvent(val code: String) {
    NEW_ORDER_RECEIVED("CREC"),
    ORDER_ACCEPTED("CACC"),
    ORDER_DECLINED("CDEC"),
    ORDER_READY("CRDY"),
    ORDER_CANCELLED("CCAN"),

    ORDER_PRODUCT_ADD("CADD"),
    ORDER_PRODUCT_EDIT("CEDIT"),
    ORDER_PRODUCT_DELETE("CDEL"),

    ORDER_EXPIRY("CEXP"),
}
