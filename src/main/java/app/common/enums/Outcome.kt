/*
 * Two-state result marker: Success or Failure.
 */
package app.common.enums

enum class Outcome {
    Success,
    Failure
}
