package app.slack.model

/**
 * [ConnectionConfigurationModel] it is just app level model to store only model of type [ConnectionOptions].
 */
data class ConnectionConfigurationModel(val options: ConnectionOptions? = null)
