/*
 * Pairs each of three text alignments with an integer code, 0 to 2.
 */
package app.printer

enum class Alignment(val value: Int) {
    START(0),
    MIDDLE(1),
    END(2)
}
