package utils

import android.content.Context
import android.provider.Settings

object DeviceIdProvider {
    /**
     * The device's ANDROID_ID, or an empty string where the device gives none.
     */
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
