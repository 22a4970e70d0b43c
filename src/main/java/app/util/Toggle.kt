package app.util

/**
 * [Toggle] represents a specific flag which can be ENABLED or DISABLED.
 * Internally, it uses [Boolean] property for that.
 */
class Toggle {

    /**
     * Starts false, so a new toggle is enabled until disable() is called.
     */
    var isDisabled: Boolean = false
        private set

    val isEnabled: Boolean
        get() = !isDisabled

    fun disable() {
        isDisabled = true

    }

    fun enable() {
        isDisabled = false
    }
}
