package util

/**
 * Whether the app is in the foreground, as LifecycleManager last saw it.
 */
object ForegroundState {
    @Volatile
    var isForeground: Boolean = false
        private set

    fun setForeground(foreground: Boolean) {
        isForeground = foreground
    }
}
