package app.slack.model

/**
 * [ConnectionOptions] it is just app level model to store a single flag.
 */
class ConnectionOptions {
    /**
     * No constructor parameter sets this, so instances built in code always hold false.
     */
    val enabled: Boolean = false
}
