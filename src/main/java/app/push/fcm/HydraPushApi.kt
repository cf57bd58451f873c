/*
 * Public entry point for app code: a lazily created shared instance lets callers add push and
 * payload listeners to the shared registry and pass incoming payload maps to the payload handler,
 * with exceptions logged instead of thrown.
 */
package app.push.fcm

import utils.Logger
import android.content.Context
import handler.PushPayloadHandler
import listeners.PushListenerRegistry
import listeners.PushMessageListener
import payload.PayloadListener

class HydraPushApi {

    companion object {
        // singleton instance of the HydraPushApi
        private var instance: HydraPushApi? = null

        // get instance method
        fun getInstance(): HydraPushApi {
            if (instance == null) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                synchronized(HydraPushApi::class.java) {
                    if (instance == null) instance = HydraPushApi()
                }
            }
            return instance!!
        }
    }

    fun addPushListener(listener: PushMessageListener){
        PushListenerRegistry.pushListeners().add(listener)
    }

    fun addPayloadListener(listener: PayloadListener){
        PushListenerRegistry.payloadListeners().add(listener)
    }

    fun passPayload(context: Context, payload: Map<String, String>) {
        try {
            Logger.log("passPushPayload() called with payload $payload")
            PushPayloadHandler.handlePayload(context, payload)
        }catch (exception: Exception){
            Logger.log("Error : ${exception.message} passPushPayload()")
        }
    }
}
