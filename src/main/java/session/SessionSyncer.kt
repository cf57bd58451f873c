/*
 * Looks up each listed component in the app's own package and logs an error for each one the
 * package manager cannot find. Nothing is thrown or returned.
 */
package session

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import device.DeviceInfo
import utils.Logger

/**
 * Checks, for the default instance, that the app's manifest declares the SDK's push components.
 */
object SessionSyncer {
    /**
     * The Boolean picks the lookup: true for an activity, false for a broadcast receiver.
     */
    private val components = listOf(
        "com.telverix.hydra.pushbase.action.PushActionActivity" to true,
        "com.telverix.hydra.pushbase.HydraPushReceiver" to false,
    )

    fun validate(context: Context, deviceInfo: DeviceInfo?) {
        for ((name, isActivity) in components) {
            val component = ComponentName(context.packageName, name)
            try {
                if (isActivity) context.packageManager.getActivityInfo(component, 0)
                else context.packageManager.getReceiverInfo(component, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                // A null deviceInfo or info shows as null in the message.
                Logger.error("Manifest is missing $name for ${deviceInfo?.info?.packageName}")
            }
        }
    }
}
