/*
 * Every method funnels into print, which checks the message's LogLevel value against
 * HydraAPI.logLevel before writing under the fixed tag Hydra. The LogLevel decides the filter, and
 * the matching android.util.Log priority decides the output level.
 */
package utils

import android.util.Log
import device.HydraAPI

/**
 * The SDK's one logger. A tag argument, where given, is put before the message.
 */
object Logger {
    private const val TAG = "Hydra"

    private fun print(level: LogLevel, priority: Int, message: String) {
        // For example, at logLevel 2 only ERROR (1) and WARN (2) messages print, and at 0 nothing
        // prints.
        if (level.level() <= HydraAPI.logLevel) Log.println(priority, TAG, message)
    }

    /**
     * A null tag leaves the message unchanged, and a null message prints as the text null.
     */
    private fun join(tag: String?, message: String?) = if (tag == null) "$message" else "$tag : $message"

    fun log(message: String) = print(LogLevel.VERBOSE, Log.VERBOSE, message)

    fun log(tag: String, message: String) = log(join(tag, message))

    fun d(message: String) = print(LogLevel.DEBUG, Log.DEBUG, message)

    fun debug(message: String) = d(message)

    fun debug(tag: String, message: String) = d(join(tag, message))

    fun info(message: String) = print(LogLevel.INFO, Log.INFO, message)

    fun info(tag: String, message: String) = info(join(tag, message))

    fun warn(message: String) = print(LogLevel.WARN, Log.WARN, message)

    fun warn(tag: String, message: String) = warn(join(tag, message))

    fun error(message: String) = print(LogLevel.ERROR, Log.ERROR, message)

    fun error(tag: String, message: String?) = error(join(tag, message))

    fun logError(message: String) = error(message)
}
