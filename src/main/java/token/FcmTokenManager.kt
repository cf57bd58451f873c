package token

import android.content.Context
import app.push.fcm.PushControllerRegistry
import app.push.fcm.TokenFetcher
import device.HydraAPI
import push.PushManager
import push.model.PushService
import push.utils.PushUtils
import utils.Logger

object FcmTokenManager {
    /**
     * Fetches the token; once it arrives it is processed for the SDK instance and handed to the
     * token listeners.
     */
    fun registerForPushToken(context: Context) {
        TokenFetcher.fetchToken().addOnCompleteListener { task ->
            val token = task.result
            if (!task.isSuccessful || token.isNullOrBlank()) {
                Logger.warn("registerForPushToken() : token fetch failed ${task.exception}")
                return@addOnCompleteListener
            }
            HydraAPI.getInstance(context)?.let {
                PushControllerRegistry.getController(it).processPushToken(context, token, "FCM")
            }
            PushUtils.notifyTokenAvailable(token, PushService.FCM, PushManager.getInstance().tokenListeners)
        }
    }

    /**
     * Runs when the app goes to the background: the token is fetched again, so a changed one is
     * sent.
     */
    fun initialiseFcm(context: Context) {
        registerForPushToken(context)
    }
}
