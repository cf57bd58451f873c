/*
 * Every payload first goes to each registered payload listener, and only payloads with a body key
 * go on to be parsed, validated and posted. The notification id stays fixed at 1001 unless the
 * config enables multiple notifications, in which case each post takes the next id from a shared
 * counter. Building and posting run on an IO coroutine, so handlePayload returns before the
 * notification appears, and a failure there is only logged.
 */
package handler

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.telverix.hydra.pushbase.action.PushActionActivity
import device.HydraAPI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listeners.PushListenerRegistry
import notification2.NotificationBuilder
import notification2.NotificationPayloadParser
import push.utils.InAppPayloadValidator
import push.utils.PushUtils
import utils.Logger
import java.util.concurrent.atomic.AtomicInteger

/**
 * Turns a push payload of this SDK into a posted notification.
 */
object PushPayloadHandler {
    private const val NOTIFICATION_ID = 1001
    /**
     * The counter increments before use, so the first id in multiple mode is 1002 rather than the
     * fixed 1001.
     */
    private val nextId = AtomicInteger(NOTIFICATION_ID)

    fun handlePayload(context: Context, payload: Map<String, String>) {
        for (listener in PushListenerRegistry.payloadListeners()) {
            listener.onPayloadReceived(payload)
        }
        // Only payloads that carry a notification body are this SDK's.
        if (!payload.containsKey("body")) return
        val notificationPayload = NotificationPayloadParser().parse(PushUtils.toBundle(payload))
        // Either check ends the call with nothing posted and nothing retried.
        if (InAppPayloadValidator.isNotShowingInApp() || !InAppPayloadValidator.isValidPayload(context, notificationPayload)) return
        // A missing config or notification config counts as disabled, so the fixed id is reused
        // and each post replaces the previous notification.
        val multiple = HydraAPI.currentConfig?.notificationConfig?.isMultipleNotificationInDrawerEnabled == true
        val notificationId = if (multiple) nextId.incrementAndGet() else NOTIFICATION_ID
        val actionIntent = Intent(context, PushActionActivity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("HYDRA_NOTIFICATION_PAYLOAD", notificationPayload)
        // Images are downloaded, so the notification is built off the caller's thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val builder = NotificationBuilder(context, notificationPayload, notificationId, actionIntent).buildNotification()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Channels exist only from API 26. Creating a channel with an id that already
                    // exists does not add a duplicate, so this runs on every post.
                    context.getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
                        NotificationChannel(notificationPayload.channelId, "Notifications", NotificationManager.IMPORTANCE_DEFAULT)
                    )
                }
                NotificationManagerCompat.from(context).notify(notificationId, builder.build())
            } catch (e: Exception) {
                Logger.error("handlePayload() : $e")
            }
        }
    }
}
