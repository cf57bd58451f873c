package util

/**
 * Connection settings; the pin is that of the default host, used when the config gives none.
 */
class NetworkSettings(private val timeoutPolicy: TimeoutPolicy) {
    class Config(val readTimeout: Int, private val pin: String) {
        fun pinnedKey(): String = pin
    }

    // No pin of the default host is known here, so without a configured key every certificate is
    // refused.
    fun createConfig(): Config = Config(timeoutPolicy.readTimeout, "")
}
