/*
 * Collects device, app and locale details into an Info snapshot and separately fetches the
 * advertising ID. The info getter builds Info lazily under this object's lock and caches it, so
 * the background warm-up in init and any caller share one instance. Info's fields are filled in
 * declaration order during construction, each from its reader method. The advertising ID is stored
 * only when ad tracking is not limited, and getAdvertisingId returns null until the background
 * fetch has set it.
 */
package device

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.WindowInsets
import android.view.WindowManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import utils.DeviceIdProvider
import utils.Logger
import utils.PreferenceStore
import java.util.TimeZone
import java.util.UUID

open class DeviceInfo(val context: Context, private val config: HydraConfig) {

    /**
     * Inner class, so every reader uses the outer context; values are read once in the
     * constructor, so later system changes are not reflected.
     */
    inner class Info {

        val appVersion: String? = readAppVersion()

        val osName: String = readOsName()

        val osVersion: String = readOsVersion()

        val manufacturer: String = readManufacturer()

        val model: String = readModel()

        val carrier: String? = readCarrier()

        private val deviceId: String = readDeviceId()

        val sdkVersion: String = readSdkVersion()

        val screenWidth: Int? = readScreenWidth()

        val screenHeight: Int? = readScreenHeight()

        val packageName: String = readPackageName()

        val timeZone: String = readTimeZone()

        val uniqueId: String = readUniqueId()

        private fun readAppVersion(): String? {
            try {
                val packageName = context.packageName
                // versionName may itself be null, which the nullable result allows.
                return context.packageManager.getPackageInfo(packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                // A missing package logs a warning and falls through to return null.
                Logger.warn("Unable to get app version")
            }
            return null
        }

        private fun readCarrier(): String? {
            return try {
                (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkOperatorName
            } catch (ignored: Exception) {
                // Any failure, including the cast of the system service, yields null instead of
                // propagating.
                null
            }
        }

        @SuppressLint("MissingPermission")
        private fun readDeviceId(): String {
            return DeviceIdProvider.getDeviceId(context)
        }

        private fun readManufacturer(): String {
            return Build.MANUFACTURER
        }

        private fun readModel(): String {
            // Removes the manufacturer text wherever it appears in the model, so a model that
            // starts with the manufacturer name loses that prefix; the match is case-sensitive.
            return Build.MODEL.replace(readManufacturer(), "")
        }

        private fun readOsVersion(): String {
            return Build.VERSION.RELEASE
        }

        private fun readOsName(): String {
            return "ANDROID"
        }

        // On API 30+ the system gesture insets are excluded
        private fun readScreenWidth(): Int {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowMetrics = windowManager.currentWindowMetrics
                // For example, bounds 1080 wide with 40-pixel left and right gesture insets give
                // 1000.
                val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemGestures())
                windowMetrics.bounds.width() - insets.left - insets.right
            } else {
                // Older APIs report the default display's full pixel width.
                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                displayMetrics.widthPixels
            }
        }

        /**
         * Mirrors readScreenWidth on the vertical axis, subtracting the top and bottom gesture
         * insets on API 30 and later.
         */
        private fun readScreenHeight(): Int {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowMetrics = windowManager.currentWindowMetrics
                val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemGestures())
                windowMetrics.bounds.height() - insets.top - insets.bottom
            } else {
                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                displayMetrics.heightPixels
            }
        }

        private fun readSdkVersion(): String {
            // Returns a fixed string rather than reading any build setting.
            return "1.0.1"
        }

        private fun readUniqueId(): String {
            val previousUniqueId = PreferenceStore.getString("PREF_UNIQUE_ID", "")
            // When the stored value equals the default, a new random UUID is generated, saved and
            // returned, so later reads get the same ID.
            if (previousUniqueId == "") {
                val uniqueId = UUID.randomUUID().toString()
                PreferenceStore.putString("PREF_UNIQUE_ID", uniqueId)
                return uniqueId
            }
            return PreferenceStore.getString("PREF_UNIQUE_ID", "")
        }

        private fun readPackageName(): String {
            return context.packageName
        }

        private fun readTimeZone(): String {
            val timeZone = TimeZone.getDefault()
            // Gives the short, non-daylight display name of the default zone in the default
            // locale, not a zone ID.
            return timeZone.getDisplayName(false, TimeZone.SHORT)
        }
    }

    /**
     * Null until the first info read, and after that the one Info reused by every caller.
     */
    private var cachedInfo: Info? = null

    /**
     * Set only by fetchAdvertisingId when an ID is allowed, and null otherwise.
     */
    private var advertisingId: String? = null

    val info: Info
        /**
         * Synchronized so the background warm-up and a caller cannot both construct Info.
         */
        @Synchronized get() {
            if (cachedInfo == null) {
                cachedInfo = Info()
            }
            return cachedInfo!!
        }

    fun getAdvertisingId(): String? {
        return advertisingId
    }

    init {
        // The two child launches let the Info build and the advertising-ID lookup run in parallel
        // on the IO dispatcher.
        CoroutineScope(Dispatchers.IO).launch {
            launch {
                // Read only for its effect of building and caching the snapshot.
                info
            }

            launch {
                fetchAdvertisingId(context)
            }
        }
    }

    private fun fetchAdvertisingId(context: Context) {
        try {
            // This lookup blocks, which is why it runs on the IO dispatcher.
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            when {
                // Limited ad tracking is logged as an error against the configured account and
                // leaves advertisingId null.
                adInfo.isLimitAdTrackingEnabled -> {
                    Logger.error(
                        config.accountId,
                        "Device user has opted out of sharing Advertising ID"
                    )
                }
                else -> {
                    val idString = adInfo.id
                    // A null ID is skipped, so advertisingId keeps its current value.
                    if (idString != null) {
                        if (idString.startsWith("00000000")) {
                            Logger.error(
                                config.accountId,
                                "Device user has opted out of sharing Advertising ID"
                            )
                            return
                        }
                        Logger.debug("AD ID", idString)
                        this.advertisingId = idString
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception is printed and leaves advertisingId unchanged.
            e.printStackTrace()
        }
    }
}
