/*
 * Routes a clicked notification action. performAction passes only EXTERNAL_URL and DEEP_LINK
 * actions on to navigate, which hands the activity, payload and action to the handler
 * NotificationHelper returns for the application context; any other action type is only logged.
 */
package notification

import android.app.Activity
import app.notification.ActionType
import app.notification.CallToAction
import app.notification.NotificationPayload
import utils.Logger

internal class NavigationHandler {
    fun navigate(activity: Activity, cta: CallToAction, payload: NotificationPayload) {
        Logger.log("navigationAction() : Navigation action $cta")
        // If no handler is registered, the null-safe call does nothing.
        NotificationHelper.getNotificationHandler(activity.applicationContext)?.onNavigationAction(activity, payload, cta)
    }

    fun performAction(activity: Activity, cta: CallToAction, payload: NotificationPayload) {
        try {
            Logger.log("onActionPerformed() : $cta")
            when (cta.type) {
                ActionType.EXTERNAL_URL, ActionType.DEEP_LINK -> {
                    navigate(activity, cta, payload)
                }
                else -> {
                    Logger.log("onActionPerformed() :  Did not find a suitable action")
                }
            }
        } catch (e: Exception) {
            // Exceptions from the lookup or the handler are logged and not rethrown.
            Logger.log("onActionPerformed() : $e")
        }
    }
}
