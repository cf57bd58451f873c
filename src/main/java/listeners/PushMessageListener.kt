package listeners

import com.google.firebase.messaging.RemoteMessage

/**
 * Told of push messages that are not this SDK's notifications.
 */
interface PushMessageListener {
    fun onMessageReceived(remoteMessage: RemoteMessage)
}
