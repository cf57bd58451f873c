/*
 * Stores events in the repository and sends them to the network in batches of up to 50 that share
 * one cuid. Submitting an event inserts it and schedules a flush through flushJobHelper. The
 * scheduled job runs flushQueueAsync, which checks connectivity, loads or fetches client
 * credentials, stores decrypted copies and authorizes when no token is held. It then hands off to
 * flushQueueSync, which builds request bodies and sends them until the network manager reports no
 * more data.
 */
package event

import android.content.Context
import android.util.Log
import app.auth.CoroutineControlledHelper
import app.auth.NetworkManager
import callback.BaseCallbackManager
import callback.RetryPolicy
import crypto.ResponseDecryptor
import device.DeviceInfo
import device.HydraConfig
import database.entity.ClientSecret
import entity.ClientSecretMapper
import hydra.repository.EventRepository
import callback.AuthCallback
import callback.ResponseCallback
import common.RequestIdGenerator
import org.json.JSONArray
import org.json.JSONObject
import util.KeyProvider
import utils.Logger
import util.ResponseParser
import java.util.UUID

class EventManager(

    private val context: Context,
    private val config: HydraConfig,
    private val baseNetworkManager: NetworkManager,
    private val baseDatabaseManager: EventRepository,
    private val baseCallbackManager: BaseCallbackManager,
    private val deviceInfo: DeviceInfo
) : BaseEventManager(), RetryPolicy {

    /**
     * One helper instance is kept for the manager's lifetime, so every flush request, whether for
     * a new event or a retry, is scheduled through the same object.
     */
    private val flushJobHelper = CoroutineControlledHelper<Unit>()

    init {
        // Registration happens in the constructor, so the callback manager holds this RetryPolicy
        // before any event is submitted.
        baseCallbackManager.register(this)
    }

    /**
     * Returns an empty object when deviceInfo.info is null. Location fields are added only when
     * non-null, and viewport sizes only when captureViewPortDetails is set.
     */
    private fun buildSystemData(): JSONObject {
        val systemData = JSONObject()
        deviceInfo.info?.let { info ->
            systemData.put("os_name", info.osName)
            systemData.put("os_version", info.osVersion)
            systemData.put("sdk_version", info.sdkVersion)
            systemData.put("app_version", info.appVersion)
            systemData.put("bundle_identifier", info.packageName)
            systemData.put("model", info.model)
            systemData.put("brand", info.manufacturer)
            systemData.put("carrier", info.carrier)
            systemData.put("tz_name", info.timeZone)
            config.city?.let {
                systemData.put("city", it)
            }
            config.countryCode?.let {
                systemData.put("country_code", it)
            }
            config.country?.let {
                systemData.put("country", it)
            }
            if (config.captureViewPortDetails) {
                info.screenWidth?.let {
                    // toInt drops any fractional part of the width, and the height below is
                    // handled the same way.
                    systemData.put("viewport_width", it.toInt())
                }
                info.screenHeight?.let {
                    systemData.put("viewport_height", it.toInt())
                }
            }
            // A null or empty advertising ID is sent as an empty string rather than being left
            // out.
            systemData.put("advertising_id", if (deviceInfo.getAdvertisingId().isNullOrEmpty()) "" else deviceInfo.getAdvertisingId())
            systemData.put("device_id", info.uniqueId)
            systemData.put("last_seen", RequestIdGenerator.generate().toString())
        }
        return systemData
    }

    /**
     * Forces a flush by tagging it EVENT_FAILURE_RETRY, which makes scheduleQueueFlush pass
     * forceStart = true.
     */
    override suspend fun flushQueue(context: Context) {
        scheduleQueueFlush(context, EventType.EVENT_FAILURE_RETRY)
    }

    suspend fun submitEvent(context: Context, event: Event, eventType: EventType){
        processEvent(context, event, eventType)
    }

    /**
     * 1. checks for network connectivity
     * 2. fetch saved secrets if any in db
     * 3. if none available, fetch them from the network
     * 4. encrypt and save them, then flush the queue
     */
    suspend fun flushQueueAsync(context: Context, eventType: EventType) {
        // Returning here leaves every event pending in the repository for a later flush.
        if (!baseNetworkManager.isNetworkAvailable(context)) {
            Logger.info(config.accountId,"Network connectivity unavailable. Will retry later")
            return
        }

        // Secrets are looked up per accountId, so different accounts keep separate credentials.
        val secretFromDB = baseDatabaseManager.getClientSecret(config.accountId)
        var credentials = secretFromDB?.let {
            ClientSecretMapper.toResponse(it)
        }

        if (credentials == null) {
            // Stored secrets are cleared before new ones are fetched.
            baseDatabaseManager.clearClientSecrets()
            baseNetworkManager.fetchClientCredentials(object : ResponseCallback {
                override fun onSuccess(response: String) {
                    credentials = ResponseParser.parse(response)
                }

                override fun onError(errorCode: Int?, errorMessage: String?) {
                    Logger.error(config.accountId, "Client Credentials Generation Failed: \n\t${errorMessage}")
                }
            })
        }
        // This check sees fetched credentials only if onSuccess has already assigned them by the
        // time fetchClientCredentials returns.
        if (credentials == null){
            Logger.error(config.accountId, "Client Credentials Generation Failed")
            return
        }
        val key = KeyProvider.getKey()
        // encrypt the credentials with the key before storing them
        val decryptedClientId = ResponseDecryptor.decrypt(credentials!!.clientId, key)
        val decryptedClientSecret = ResponseDecryptor.decrypt(credentials!!.clientSecret, key)
        // If either decrypted value is invalid, nothing is saved, but the flow still continues
        // with the credentials already held.
        if (ResponseDecryptor.isInvalid(decryptedClientId) || ResponseDecryptor.isInvalid(decryptedClientSecret)) {
            Log.e(config.accountId," encryption of credentials failed")
        } else {
            baseDatabaseManager.saveClientSecret(
                ClientSecret(
                    config.accountId,
                    decryptedClientId!!,
                    decryptedClientSecret!!
                )
            )
        }

        // fetch token if missing
        if (baseNetworkManager.isTokenMissing()) {
            // The queue is flushed only from onSuccess. No failure callback is supplied here.
            val callback = object : AuthCallback {
                override suspend fun onSuccess() {
                    flushQueueSync(context, eventType)
                }
            }
            baseNetworkManager.performAuthorization(callback, credentials!!)
        } else {
            flushQueueSync(context, eventType)
        }
    }

    /**
     * Flushes the events present in the queue, one cuid per request.
     * System data is added when the batch holds an event whose category
     * is not "BE". Repeats while the network manager reports more data.
     */
    suspend fun flushQueueSync(context: Context, eventType: EventType) {
        // Each pass of the loop builds and sends one request body. The loop ends when sendEvent
        // returns false or no pending events remain.
        var hasMoreData: Boolean
        do {
            val events = JSONArray()
            var cuid = ""
            var attachSystemData = false
            // A fresh request ID is made for each batch and is used both in the body and to tag
            // the events sent in it.
            val requestId = UUID.randomUUID().toString()
            val eventList = baseDatabaseManager.getPendingEvents(50)

            if (eventList.isEmpty()) {
                Logger.info(config.accountId, "No pending events in queue")
                return
            }

            // The batch ends at the first event whose cuid differs from the first one. For
            // example, pending cuids A, A, B, A give a batch of two A events.
            for (event in baseDatabaseManager.getPendingEvents(50)) {
                if (cuid.isEmpty()) {
                    cuid = event.cuid
                } else if (cuid != event.cuid) {
                    break
                }

                // A single event whose category is not "BE" is enough to attach system data to the
                // whole batch.
                if (!attachSystemData && event.eventCategory != "BE") {
                    attachSystemData = true
                }

                val eventJSON = JSONObject()
                eventJSON.put("category", event.eventCategory)
                eventJSON.put("name", event.eventName)
                eventJSON.put("event_id", event.eventId)
                // eventData must hold a JSON object string, because the JSONObject constructor
                // throws on any other text.
                eventJSON.put("attributes", JSONObject(event.eventData))
                eventJSON.put("created_at", event.createdAt)

                events.put(eventJSON)
                // Each event is tagged with this batch's request ID as it is added, before the
                // request is sent.
                baseDatabaseManager.markEventSent(requestId, event.eventId)
            }

            val body = JSONObject()
            body.put("request_id", requestId)
            if (attachSystemData) {
                body.put("system_data", buildSystemData())
            }
            body.put("cuid", cuid)
            body.put("events", events)

            hasMoreData = baseNetworkManager.sendEvent(context, body, eventType)
        } while (hasMoreData)
    }

    /**
     * Stores the event and schedules a queue flush.
     */
    suspend fun processEvent(context: Context, event: Event, eventType: EventType) {
        baseDatabaseManager.insertEvent(context, event, eventType)
        scheduleQueueFlush(context, eventType)
    }

    /**
     * Takes the same path as submitEvent and processEvent: insert, then schedule a flush.
     */
    suspend fun enqueueEvent(context: Context, event: Event, eventType: EventType) {
        submitEvent(context, event, eventType)
    }

    /**
     * Schedules a queue flush through the helper, passing the retry delay
     * and whether the event type is EventType.EVENT_FAILURE_RETRY.
     */
    suspend fun scheduleQueueFlush(context: Context, eventType: EventType) {
        // The network manager's retry delay is passed to the helper, and only EVENT_FAILURE_RETRY
        // requests a forced start.
        flushJobHelper.performJob(
            baseNetworkManager.getRetryDelay(),
            forceStart = eventType == EventType.EVENT_FAILURE_RETRY
        ) {
            flushQueueAsync(context, eventType)
        }
    }
}
