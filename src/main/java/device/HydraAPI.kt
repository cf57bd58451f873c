package device

import android.app.Application
import android.content.Context
import kotlinx.coroutines.launch
import session.SessionSyncer
import utils.EventValidator
import utils.LogLevel
import utils.Logger
import utils.PreferenceStore

/**
 * Entry point of the Hydra SDK
 *
 * The HydraAPI class serves as the main entry point for the Hydra SDK.
 * Use [getInstance] or [createInstance] to initialize the SDK.
 */
class HydraAPI private constructor(
    private val context: Context,
    config: HydraConfig,
) {

    /**
     * Core internal state required for SDK operations.
     *
     * Contains initialized components necessary for event handling,
     * session tracking, and manager access.
     */
    internal lateinit var coreState: CoreState

    /**
     * Order matters: coreState must exist before the manifest check and lifecycle registration
     * below, because both read it.
     */
    init {
        PreferenceStore.initialize(context)
        coreState = CoreStateFactory.createCoreState(context, config)
        // Companion state is process-wide, so the most recently constructed instance decides what
        // getInstance resolves and the global log level.
        currentConfig = config
        if (config.isDefaultInstance) validateManifestAsync()
        logLevel = config.debugLevel
        registerLifecycle()
    }

    /**
     * Validates the SDK manifest asynchronously when initializing
     * the default instance. Triggered internally after constructor
     * initialization.
     */
    private fun validateManifestAsync() {
        // Runs on the Default dispatcher; the constructor returns without waiting for validation
        // to finish.
        coreState.scope.launch {
            SessionSyncer.validate(context, coreState.deviceInfo)
        }
    }

    /** Initializes and registers the lifecycle manager for this instance. */
    private fun registerLifecycle() {
        // The context must be an Application; any other Context fails this cast and the
        // constructor throws.
        coreState.lifecycleManager?.init(context as Application)
    }

    /**
     * Tracks a custom application event.
     *
     * Logs an event with additional arbitrary properties.
     *
     * The event name is validated with [EventValidator] first; an invalid
     * name is logged and the event is dropped.
     *
     * @param eventName The name of the event to be tracked.
     * @param properties Optional map of custom properties to attach to the event.
     */
    fun trackEvent(eventName: String, properties: Map<String, Any>?) {

        val result = EventValidator.validateEventName(eventName)

        // Invalid names are logged and dropped, and nothing is queued.
        if (result.hasError()) {
            Logger.error(result.errorMessage())
            return
        }

        // Null properties are passed through unchanged.
        coreState.analyticsManager?.pushEvent(eventName, properties)
    }

    /**
     * Sends a Device Sign-In event with user identification details.
     *
     * The customer identifier is validated before the event is dispatched.
     *
     * @param cuid Customer Unique ID (CUID).
     * @param firstName First name.
     * @param lastName Last name.
     * @param email Email.
     * @param phone Phone number.
     * @param customData Custom data (optional).
     */
    fun sendDeviceEvent(
        cuid: String,
        firstName: String?,
        lastName: String?,
        email: String?,
        phone: String?,
        customData: Map<String, Any>?,
    ) {

        val result = EventValidator.validateCuid(cuid)

        // An invalid CUID drops the whole sign-in, including the optional profile fields.
        if (result.hasError()) {
            Logger.error(result.errorMessage())
            return
        }

        coreState.analyticsManager?.pushUserSignin(cuid, firstName, lastName, email, phone, customData)
    }


    companion object {

        var currentConfig: HydraConfig? = null
        var instances: HashMap<String, HydraAPI>? = null
        var logLevel: Int = LogLevel.OFF.level()

        /**
         * Returns an existing SDK instance.
         *
         * Retrieves the current SDK instance associated with the
         * provided context.
         *
         * @param context Context required to resolve SDK instance.
         */
        fun getInstance(
            context: Context,
        ): HydraAPI? {
            // Returns null until some instance has been constructed; the passed context is used
            // only if no instance exists yet for that account.
            val config = currentConfig ?: return null
            return createInstance(context, config)
        }

        /**
         * Creates or returns a Hydra SDK instance.
         *
         * Ensures that only one instance exists per account ID.
         *
         * @param context Application context.
         * @param config SDK configuration.
         */
        fun createInstance(context: Context, config: HydraConfig): HydraAPI {

            // The map is created lazily on first use.
            if (instances == null) {
                instances = hashMapOf()
            }

            var instance = instances?.get(config.accountId)

            // A second call with the same accountId returns the first instance, keeping its
            // context and config and ignoring the new ones.
            if (instance == null) {
                instance = HydraAPI(context, config)
                instances?.set(config.accountId, instance)
            }

            Logger.debug(
                config.accountId + ":async_deviceID",
                "HydraAPI instance = $instance",
            )

            return instance
        }
    }
}
