package app.push.fcm

import logging.Logger
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import listeners.PushListenerRegistry
import sj.a1_2

object PushNotificationForwarder {
    fun notifyListeners(remoteMessage: RemoteMessage){
        for (listener in PushListenerRegistry.pushListeners()) {
            // each listener is notified on its own coroutine
            CoroutineScope(a1_2.c()).launch {
                // A throwing listener is logged inside its own coroutine, so the other listeners
                // still receive the message.
                try {
                    listener.onMessageReceived(remoteMessage)
                } catch (e: Exception) {
                    Logger.log("Error : ${e.message} notifyNonHydraPush() ")
                }
            }
        }
    }
}
