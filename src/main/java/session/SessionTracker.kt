package session

import android.content.Context
import common.RequestIdGenerator
import device.HydraAPI
import utils.PreferenceStore

/**
 * A session starts each time the app comes to the foreground.
 */
object SessionTracker {
    fun startSession(context: Context) {
        PreferenceStore.putString("SESSION_ID", RequestIdGenerator.generate().toString())
    }

    /**
     * Tracks the app-launched event, unless the config turns it off.
     */
    fun trackStart(context: Context) {
        val config = HydraAPI.currentConfig ?: return
        if (!config.isDisableAppLaunchedEvent) {
            HydraAPI.getInstance(context)?.trackEvent("app_launched", null)
        }
    }
}
