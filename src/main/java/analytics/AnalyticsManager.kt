/*
 * Builds user, behavioral and DLR analytics events and hands them to the event manager's queue.
 * Each public method first runs a synchronous guard on the caller's thread: a CUID must be
 * present, and where an event name is passed it must not be empty. It then launches an IO
 * coroutine that makes a session id and a request id, builds a JSON payload and enqueues an Event
 * tagged with an EventType. State shared between the methods lives in PreferenceStore.
 * pushUserSignin writes the CUID and profile fields there, and the other methods read that CUID
 * back, refusing to run while it is missing.
 */
package analytics

import utils.Logger
import utils.PreferenceStore
import android.content.Context
import common.RequestIdGenerator
import device.DeviceInfo
import device.HydraConfig
import event.Event
import event.EventManager
import event.EventType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import callback.BaseCallbackManager
import org.json.JSONObject
import java.util.UUID

class AnalyticsManager(
    private val context: Context,
    private val config: HydraConfig,
    private val baseCallbackManager: BaseCallbackManager,
    private val eventManager: EventManager,
    private val deviceInfo: DeviceInfo
) : BaseAnalyticsManager() {

    /**
     * The CUID is read before launching, so the coroutine uses that captured value. A null token
     * or opt flag leaves its key out of the payload, and auto_generated is always set to true.
     */
    override fun pushUserUpdateAuto(fcmToken: String?, fcmOpted: Boolean?) {

        val cuid = PreferenceStore.getString("CUID", "")

        // A missing CUID reads back as "", so both an absent key and a whitespace-only value stop
        // here.
        if (cuid.isBlank()) {
            Logger.error("User update failed as cuid is empty")
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            val sessionId = RequestIdGenerator.generate().toString()
            val requestId = UUID.randomUUID().toString()
            val eventName = "user_update"
            val eventEntity = "USER"



            val payloadPush = JSONObject().apply {
                put("cuid",cuid)
                if(fcmToken != null)
                    put("interface_id", fcmToken)
                if(fcmOpted!=null)
                    put("push_opted", fcmOpted)
                put("auto_generated", true)

            }

            val promPushOpted =
                PreferenceStore.getString("PROM_PUSH_OPTED", "")
            val transPushOpted =
                PreferenceStore.getString("TRANS_PUSH_OPTED", "")

            // Preferences are only sent when both flags have been stored
            if (promPushOpted.isNotBlank() && transPushOpted.isNotBlank()) {
                val preferences = JSONObject().apply {
                    // Kotlin's toBoolean gives true only for "true" in any letter case, so any
                    // other non-blank text, such as "yes", is sent as false.
                    put("prom_push_opted", promPushOpted.toBoolean())
                    put("trans_push_opted", transPushOpted.toBoolean())
                }
          payloadPush.put("user_preferences", preferences)
            }

            val event = Event(cuid, eventEntity, eventName, requestId, sessionId, payloadPush)
            eventManager.enqueueEvent(context, event, EventType.EVENT_USER_UPDATE)
        }
    }

    /**
     * The debug line is written before the sign-in check, so even rejected calls are logged.
     */
    fun pushDLREvent(eventName: String, attributes: Map<String, Any>?) {
        val cuidForLog = PreferenceStore.getString("CUID", "")
        Logger.debug(" pushDLREvent() : for event $eventName with attributes $attributes with cuid $cuidForLog ")

        // This checks only that the key exists, so a stored empty CUID passes and the event
        // carries cuid "".
        if (!PreferenceStore.contains("CUID")) {
            Logger.error("User is not sign in")
            return
        }

        if (eventName.isEmpty()) {
            Logger.error("Event name should not be empty")
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            val sessionId = RequestIdGenerator.generate().toString()
            val requestId = UUID.randomUUID().toString()

            val eventEntity = "DLR"
            // The CUID is read again inside the coroutine rather than reused from the log line
            // above.
            val cuid = PreferenceStore.getString("CUID", "")
            val payload = attributes?.let { JSONObject(it) } ?: JSONObject()
            // This put runs after the attributes are converted, so any "cuid" key in attributes is
            // overwritten by the stored value.
            payload.put("cuid", cuid)
            val event = Event(cuid, eventEntity, eventName, requestId, sessionId, payload)
            eventManager.enqueueEvent(context, event, EventType.EVENT_DLR)
        }

    }

    /**
     * This follows pushDLREvent except that the payload is the attributes alone, with no cuid key
     * added, under entity "BE" and the behavioral event type.
     */
    fun pushEvent(eventName: String, attributes: Map<String, Any>?) {
        if (!PreferenceStore.contains("CUID")) {
            Logger.error("User is not sign in")
            return
        }

        if (eventName.isEmpty()) {
            Logger.error("Event name should not be empty")
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            val sessionId = RequestIdGenerator.generate().toString()
            val requestId = UUID.randomUUID().toString()

            val eventEntity = "BE"
            val cuid = PreferenceStore.getString("CUID", "")
            val payload = attributes?.let { JSONObject(it) } ?: JSONObject()

            val event = Event(cuid, eventEntity, eventName, requestId, sessionId, payload)
            eventManager.enqueueEvent(context, event, EventType.EVENT_BEHAVIORAL)
        }
    }

    /**
     * The CUID and the non-null profile fields are saved synchronously before the coroutine
     * starts, so later calls see them even if the event has not yet been enqueued. A null argument
     * leaves any earlier stored value in place.
     */
    fun pushUserSignin(
        cuid: String,
        firstName: String?,
        lastName: String?,
        email: String?,
        phone: String?,
        customData: Map<String, Any>?
    ) {

        if (cuid.isEmpty()) {
            Logger.error("User Sign failed as cuid is empty")
            return
        }
        PreferenceStore.putString("CUID", cuid)

        firstName?.let { PreferenceStore.putString("FIRST_NAME", it) }
        lastName?.let { PreferenceStore.putString("LAST_NAME", it) }
        email?.let { PreferenceStore.putString("EMAIL", it) }
        phone?.let { PreferenceStore.putString("PHONE", it) }

        CoroutineScope(Dispatchers.IO).launch {
            val sessionId = RequestIdGenerator.generate().toString()
            val requestId = UUID.randomUUID().toString()
            val eventName = "user_signin"
            val eventEntity = "USER"


            val payload = JSONObject().apply {
                put("cuid", cuid)
                firstName?.let {
                    put("first_name", it)
                }
                lastName?.let {
                    put("last_name", it)
                }
                email?.let {
                    put("email", it)
                }
                phone?.let {
                    put("phone", it)
                }

                // Device id comes from the device details, advertising id from the manager itself
                deviceInfo.info?.let { info ->
                    val advertisingId = deviceInfo.getAdvertisingId()
                    put("device_id", info.uniqueId)
                    // A null or empty advertising id becomes "", so whenever device info exists
                    // both keys are present.
                    put("advertising_id", if (advertisingId.isNullOrEmpty()) "" else advertisingId)
                }


                // The stored push token is sent only when non-blank, while push_opted below is
                // always sent, defaulting to false when never stored.
                val token = PreferenceStore.getString("PUSH_TOKEN", "")
                if (token.isNotBlank()) {
                    put("interface_id", token)
                }
                val fcmOpted = PreferenceStore.getBoolean("PUSH_PERMISSION_GRANTED",false)
                put("push_opted", fcmOpted)

                val promPushOpted =
                    PreferenceStore.getString("PROM_PUSH_OPTED", "")
                val transPushOpted =
                    PreferenceStore.getString("TRANS_PUSH_OPTED", "")

                if (promPushOpted.isNotBlank() && transPushOpted.isNotBlank()) {
                    val preferences = JSONObject().apply {
                        put("prom_push_opted", promPushOpted.toBoolean())
                        put("trans_push_opted", transPushOpted.toBoolean())
                    }
                    put("user_preferences", preferences)
                }

                if (!customData.isNullOrEmpty()) {
                    // If the map cannot be converted, an empty object is sent instead, so
                    // custom_data is still present whenever customData was non-empty.
                    put("custom_data", try {
                        JSONObject(customData)
                    } catch (e: Exception) {
                        JSONObject()
                    })
                }
            }

            val event = Event(cuid, eventEntity, eventName, requestId, sessionId, payload)
            eventManager.enqueueEvent(context, event, EventType.EVENT_USER_SIGN_IN)
        }

    }

}
