/*
 * Logs the campaign of a dismissed notification, read from the payload that the dismiss intent
 * carries. Intents with any other action are ignored.
 */
package com.telverix.hydra.pushbase

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.notification.NotificationPayload
import utils.Logger

/**
 * Receives the delete intent of a dismissed notification.
 */
class HydraPushReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == "ACTION_NOTIFICATION_DISMISS") {
            // An absent extra gives null, so the log line then shows the campaign as null.
            val payload: NotificationPayload? = intent.getParcelableExtra("HYDRA_NOTIFICATION_PAYLOAD")
            Logger.log("Notification dismissed: campaign ${payload?.campaignId}")
        }
    }
}
