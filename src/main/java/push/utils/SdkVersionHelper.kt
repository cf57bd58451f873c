/*
 * Exposes the device's Android API level, read fresh on each access.
 */
package push.utils

import android.os.Build

object SdkVersionHelper {

    val sdkVersion: Int
        get() {
            return Build.VERSION.SDK_INT
        }

}
