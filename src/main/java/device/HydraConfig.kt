/*
 * Holds the settings for one SDK instance, keyed by account ID, and can be passed through a
 * Parcel. Builder.build checks that the base URL and public key are given together and that the
 * account ID is not empty. It then calls the context constructor, which takes the package name
 * from ManifestInfo. writeToParcel and ConfigCreator.createFromParcel must use the same field
 * order, because a parcel is read back by position, not by name.
 */
package device

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.webkit.URLUtil
import exception.InvalidConfigException

/**
 * The primary constructor takes fields in the same order that writeToParcel writes them, so
 * createFromParcel can pass values straight through as it reads them.
 */
class HydraConfig(
    /** Unique identifier of hydra enterprise account or instance */
    var accountId: String,

    /** Application package name */
    var packageName: String?,

    /** SSL public key, provided together with [baseURL] */
    var sslPublicKey: String?,

    /** disable automatically sending app launched event */
    var isDisableAppLaunchedEvent: Boolean,

    /** whether this is the default instance */
    var isDefaultInstance: Boolean,

    /**
     * set log level
     * see [utils.LogLevel]
     */
    var debugLevel: Int,

    /** Optional: base URL or endpoint */
    var baseURL: String?,

    /** Optional: Country of the business */
    var country: String?,

    /** Optional: City of the business */
    var city: String?,

    /** Optional: Country code */
    var countryCode: String?,

    /** capture view port details */
    var captureViewPortDetails: Boolean,

    var fcmConfig: RegistrationConfig,

    val notificationConfig: NotificationConfig?,
) : Parcelable {

    /** Always true once the object has been constructed */
    var isInitialized: Boolean = true

    /** Constructor for manual SDK Initialize */
    internal constructor(
        context: Context,
        accountId: String,
        isDefaultInstance: Boolean,
        baseURL: String?,
        sslPublicKey: String?,
        country: String?,
        city: String?,
        countryCode: String?,
        captureViewPortDetails: Boolean,
        isDisableAppLaunchedEvent: Boolean,
        debugLevel: Int,
        fcmConfig: RegistrationConfig,
        notificationConfig: NotificationConfig?,
    ) : this(
        accountId,
        ManifestInfo.getOrCreate(context).packageName ?: "",
        sslPublicKey,
        isDisableAppLaunchedEvent,
        isDefaultInstance,
        debugLevel,
        baseURL,
        country,
        city,
        countryCode,
        captureViewPortDetails,
        fcmConfig,
        notificationConfig,
    )

    /**
     * Returning 0 tells the Parcelable framework that no file descriptors are written.
     */
    override fun describeContents(): Int = 0

    /**
     * Booleans go out as 1 or 0 and come back true for any non-zero int. Any field added here must
     * be read at the same position in createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.accountId)
        out.writeString(this.packageName)
        out.writeString(this.sslPublicKey)
        out.writeInt(if (this.isDisableAppLaunchedEvent) 1 else 0)
        out.writeInt(if (this.isDefaultInstance) 1 else 0)
        out.writeInt(this.debugLevel)
        out.writeString(this.baseURL)
        out.writeString(this.country)
        out.writeString(this.city)
        out.writeString(this.countryCode)
        out.writeInt(if (this.captureViewPortDetails) 1 else 0)
        // writeValue writes a type tag before the value, so readValue can rebuild these objects
        // and a null notificationConfig.
        out.writeValue(this.fcmConfig)
        out.writeValue(this.notificationConfig)
    }

    companion object {
        @JvmField
        val CREATOR = ConfigCreator()
    }

    /** Copy constructor */
    internal constructor(config: HydraConfig) : this(
        config.accountId,
        config.packageName,
        config.sslPublicKey,
        config.isDisableAppLaunchedEvent,
        config.isDefaultInstance,
        config.debugLevel,
        config.baseURL,
        config.country,
        config.city,
        config.countryCode,
        config.captureViewPortDetails,
        config.fcmConfig,
        config.notificationConfig,
    )

    /** Builder class for manually creating instance of class HydraConfig */
    internal data class Builder(
        private val context: Context,
        private var accountId: String,
        private var baseURL: String?,
        private var sslPublicKey: String?,
        private var country: String?,
        private var city: String?,
        private var countryCode: String?,
        private var captureViewPortDetails: Boolean,
        private var fcmConfig: RegistrationConfig,
        private var notificationConfig: NotificationConfig?,
        private var isDisableAppLaunchedEvent: Boolean,
        private var debugLevel: Int,
    ) {
        fun build(): HydraConfig {

            val isBaseUrlOrKeyNullOrEmpty =
                baseURL != null && (sslPublicKey.isNullOrEmpty() || !URLUtil.isValidUrl(baseURL))
            // Flagged when a key is given without a usable URL. For example, key "k" with baseURL
            // null or "" throws. When both are null, both flags are false and the build goes on.
            val isSSLKeyNullOrEmpty = sslPublicKey != null && baseURL.isNullOrEmpty()

            if (isSSLKeyNullOrEmpty || isBaseUrlOrKeyNullOrEmpty)
                throw InvalidConfigException("Provide both baseURL and Public Key together")

            // An empty account ID is checked only after the URL and key pairing, so a config with
            // both problems reports the pairing error.
            if (accountId.isEmpty()) throw InvalidConfigException("Compulsory fields cannot be empty")

            // isDefaultInstance is always false here, so HydraAPI never starts manifest validation
            // for a config made by this builder.
            return HydraConfig(
                context,
                accountId,
                false,
                baseURL,
                sslPublicKey,
                country,
                city,
                countryCode,
                captureViewPortDetails,
                isDisableAppLaunchedEvent,
                debugLevel,
                fcmConfig,
                notificationConfig,
            )
        }
    }

    /** Creator for Parcelable class */
    class ConfigCreator : Parcelable.Creator<HydraConfig> {
        override fun createFromParcel(parcel: Parcel): HydraConfig {
            // Each read must follow writeToParcel's order exactly. A null accountId in the parcel
            // makes the !! throw a NullPointerException.
            return HydraConfig(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readValue(HydraConfig::class.java.classLoader) as RegistrationConfig,
                parcel.readValue(HydraConfig::class.java.classLoader) as NotificationConfig?,
            )
        }

        /**
         * The framework uses this to size arrays when unparceling lists of configs. The slots
         * start as null.
         */
        override fun newArray(size: Int): Array<HydraConfig?> {
            return arrayOfNulls(size)
        }

    }
}
