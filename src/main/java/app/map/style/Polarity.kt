/*
 * Declares three fixed constants, positive, negative and intermediate, with no other behaviour.
 */
package app.map.style

enum class Polarity { POSITIVE, NEGATIVE, INTERMEDIATE }
