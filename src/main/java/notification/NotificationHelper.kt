/*
 * Both fields are process-wide and replaced by plain assignment, and the getters return them
 * without using the context. By default, clicks are redirected through RedirectionHandler, either
 * to the payload's own action or to a chosen call to action. Post-click processing only logs
 * unless a subclass overrides it.
 */
package notification

import android.app.Activity
import android.content.Context
import android.os.Bundle
import app.notification.CallToAction
import app.notification.NotificationPayload
import utils.Logger

/**
 * Holds the handler that notification clicks reach and the listener for rejected payloads.
 */
object NotificationHelper {
    /**
     * Handles notification clicks; the default redirects to the payload's action.
     */
    open class NotificationHandler {
        open fun onNotificationClick(activity: Activity, payload: NotificationPayload) {
            RedirectionHandler().handleRedirection(activity, payload)
        }

        open fun onNavigationAction(activity: Activity, payload: NotificationPayload, cta: CallToAction) {
            RedirectionHandler().handleRedirection(activity, payload, cta)
        }

        open fun onPostClickProcessing(context: Context, payload: Bundle) {
            Logger.log("onPostClickProcessing() : $payload")
        }
    }

    interface InAppListener {
        fun onPayloadRejected(payload: NotificationPayload, reason: String)
    }

    /**
     * This is never null; custom click behaviour comes from assigning a NotificationHandler
     * subclass here.
     */
    var notificationHandler: NotificationHandler = NotificationHandler()

    var inAppListener: InAppListener? = null

    fun getNotificationHandler(context: Context): NotificationHandler? = notificationHandler

    fun getInAppListener(context: Context): InAppListener? = inAppListener
}
