/*
 * Checks incoming notification payloads before an in-app message is shown, and reports whether
 * in-app display is turned off through configuration. Each failed check logs a warning, passes a
 * reason code to the in-app listener if one is registered, and returns false.
 */
package push.utils

import utils.Logger
import android.content.Context
import app.notification.NotificationPayload
import device.HydraAPI
import notification.NotificationHelper

object InAppPayloadValidator {
  fun isNotShowingInApp(): Boolean {
    // If no config or notificationConfig is loaded, the null chain compares null with -1, so this
    // returns false.
    return HydraAPI.currentConfig?.notificationConfig?.smallIcon == -1
  }
  fun isValidPayload(context: Context, payload: NotificationPayload): Boolean {
    val scope = payload.scope
    if (scope.isNullOrBlank()) {
     Logger.warn(" isValidPayload() : Not a valid payload. scope is null")
      val inAppListener = NotificationHelper.getInAppListener(context)
      inAppListener?.onPayloadRejected(payload, "SCOPE_NOT_AVAILABLE")
      return false
    }

    // Scope is checked first, so a payload missing both fields reports only SCOPE_NOT_AVAILABLE.
    val message = payload.notificationBody.message
    if (message.isNullOrBlank()) {
     Logger.warn(" isValidPayload() : Not a valid payload. message  is null")
      val inAppListener = NotificationHelper.getInAppListener(context)
      inAppListener?.onPayloadRejected(payload, "MESSAGE_NOT_AVAILABLE")
      return false
    }

    return true
  }
}
