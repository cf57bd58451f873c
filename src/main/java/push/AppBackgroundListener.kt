package push

import android.content.Context

/**
 * Told by LifecycleManager when the app goes to the background.
 */
interface AppBackgroundListener {
    fun onAppBackground(context: Context)
}
