/*
 * Turns a notification click into an activity launch. handleRedirection picks the action to run:
 * the passed secondary action first, otherwise the primary one in the notification body.
 * dispatchAction then opens it as a plain ACTION_VIEW for an external URL, or as an ACTION_VIEW
 * carrying the payload extras for a deep link. A missing or blank action falls back to the app's
 * own launch intent.
 */
package notification

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.notification.ActionType
import app.notification.CallToAction
import app.notification.NotificationPayload
import utils.Logger

internal class RedirectionHandler {
    /**
     * Returns null when the package has no launchable activity, so launchDefaultIntent then starts
     * nothing.
     */
    fun Context.getLaunchIntent(): Intent? {
        return packageManager.getLaunchIntentForPackage(packageName)
    }

    fun handleDeepLink(activity: Activity, cta: CallToAction, notificationPayload: NotificationPayload) {
        Logger.log("handleExternalURL() : handling Deeplink url for cta $cta ")
        // A null action starts nothing; handleRedirection has already routed blank actions to the
        // default launch.
        cta.action?.let {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(it)
            // Copies the notification payload onto the view intent so the opened screen receives
            // the notification data.
            intent.putExtras(notificationPayload.payload)
            activity.startActivity(intent)
        }
    }

    fun launchDefaultIntent(activity: Activity) {
        activity.getLaunchIntent()?.let {
            Logger.log("onHandleRedirection() : launching intent")
            activity.startActivity(it)
        }
    }

    fun openExternalUrl(activity: Activity, cta: CallToAction) {
        Logger.log("handleExternalURL() : Open External URL for cta $cta ")
        val intent = Intent(Intent.ACTION_VIEW)
        // Unlike handleDeepLink, no payload extras are attached here.
        intent.data = Uri.parse(cta.action)
        activity.startActivity(intent)
    }

    fun dispatchAction(activity: Activity, cta: CallToAction, payload: NotificationPayload) {
        // Types other than EXTERNAL_URL and DEEP_LINK start nothing, not even the default launch
        // intent.
        when (cta.type) {
            ActionType.EXTERNAL_URL -> {
                openExternalUrl(activity, cta)
            }
            ActionType.DEEP_LINK -> {
                handleDeepLink(activity, cta, payload)
            }
            else -> {}
        }
    }

    /**
     * A passed cta takes priority. For example, if the body's primary action is a URL and a
     * secondary DEEP_LINK is passed, only the deep link opens.
     */
    fun handleRedirection(activity: Activity, payload: NotificationPayload, cta: CallToAction? = null) {
        try {
            Logger.log("onHandleRedirection() : Will redirect user")
            val primaryCta = payload.notificationBody.cta

            when {
                cta != null -> { //Secondary Action
                    when {
                        // A null or blank action, such as "  ", opens the app's launcher screen
                        // instead.
                        cta.action.isNullOrBlank() -> {
                            Logger.log("onHandleRedirection() : Handling secondaryCTA defaultAction $cta ")
                            launchDefaultIntent(activity)
                        }
                        else -> {
                            Logger.log("onHandleRedirection() : Handling secondaryCTA redirectionAction $cta ")
                            dispatchAction(activity, cta, payload)
                        }
                    }

                }
                primaryCta != null -> { //Primary Action
                    when {
                        primaryCta.action.isNullOrBlank() -> {
                            Logger.log("onHandleRedirection() : Handling primaryCTA defaultAction $primaryCta ")
                            launchDefaultIntent(activity)
                        }
                        else -> {
                            Logger.log("onHandleRedirection() : Handling primaryCTA redirectionAction $primaryCta ")
                            dispatchAction(activity, primaryCta, payload)
                        }
                    }

                }
                else -> {
                    // With neither a secondary nor a primary action, the app simply opens.
                    launchDefaultIntent(activity)
                }
            }
        } catch (e: Exception) {
            // Failures such as no activity being able to handle the view intent are logged here
            // and not rethrown.
            Logger.log("onHandleRedirection() : exception $e")
        }
    }
}
