/*
 * Three visibility states: VISIBLE, GONE and INVISIBLE.
 */
package app.common.enums

enum class Visibility {
    VISIBLE, GONE, INVISIBLE
}
