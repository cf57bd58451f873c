package notification

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.notification.CallToAction
import app.notification.NotificationPayload
import utils.Logger

internal class ClickHandler {
    private fun processActionClick(activity: Activity, cta: CallToAction, payload: NotificationPayload) {
        val navigationHandler = NavigationHandler()
        Logger.log("ClickHandler processActionClick: $cta")
        navigationHandler.performAction(activity, cta, payload)
    }

/**
     * Takes destination from the given [intent] and redirects to
     * it. The HYDRA_NOTIFICATION_PAYLOAD extra is used to track notification clicked.
     */
    fun onClick(activity: Activity, intent: Intent) {
        Logger.log("ClickHandler onClick(): $intent")
        val cta: CallToAction? = intent.getParcelableExtra("HYDRA_NOTIFICATION_ACTION")
        val payload: NotificationPayload? = intent.getParcelableExtra("HYDRA_NOTIFICATION_PAYLOAD")

        // An action extra takes precedence, so onNotificationClick is not called when both extras
        // are present.
        if (cta != null) {
            // An action is expected to arrive with its payload; without the payload extra this
            // throws.
            processActionClick(activity, cta, payload!!)
        }
        else if (payload != null) {
            // With no action, a plain body click goes to the handler, and nothing happens if
            // neither extra is set.
            NotificationHelper.getNotificationHandler(activity)?.onNotificationClick(activity, payload)
        }
    }

    /**
     * Forwards the clicked notification's [payload] to the registered
     * notification handler, if there is one.
     */
    fun postClickProcessing(activity: Activity, payload: Bundle) {
        Logger.log("ClickHandler postClickProcessing(): $payload")

        // The application context is passed on so the handler does not keep the activity.
        NotificationHelper.getNotificationHandler(activity.applicationContext)?.onPostClickProcessing(activity.applicationContext, payload)
    }
}
