package exception

/**
 * Thrown by HydraConfig.Builder.build for a config the SDK cannot use. A checked exception for
 * Java callers.
 */
class InvalidConfigException(message: String) : Exception(message)
