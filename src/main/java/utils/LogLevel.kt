package utils

/**
 * A message is logged when its level is at or below HydraAPI.logLevel; OFF logs nothing.
 */
enum class LogLevel(private val value: Int) {
    OFF(0),
    ERROR(1),
    WARN(2),
    INFO(3),
    DEBUG(4),
    VERBOSE(5);

    fun level(): Int = value
}
