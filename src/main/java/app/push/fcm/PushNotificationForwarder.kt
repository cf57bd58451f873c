/*
 * Hands a received FCM message to every registered push listener, each on its own coroutine on the
 * default dispatcher, so notifyListeners returns without waiting for them.
 */
package app.push.fcm

import utils.Logger
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import listeners.PushListenerRegistry
import kotlinx.coroutines.Dispatchers

object PushNotificationForwarder {
    fun notifyListeners(remoteMessage: RemoteMessage){
        for (listener in PushListenerRegistry.pushListeners()) {
            // each listener is notified on its own coroutine
            CoroutineScope(Dispatchers.Default).launch {
                try {
                    listener.onMessageReceived(remoteMessage)
                } catch (e: Exception) {
                    Logger.log("Error : ${e.message} notifyNonHydraPush() ")
                }
            }
        }
    }
}
