package app.push.fcm

import utils.Logger
import android.content.Context
import device.HydraAPI
import storage.TokenStore

class PushTokenProcessor(private val hydra: HydraAPI) {
    private val lock = Any()

    private fun processToken(context: Context, token: String, registeredFrom: String) {
        // Blank tokens return before locking, so they never overwrite the stored token.
        if (token.isBlank()) return
        Logger.log("processToken() : Will try to process push token. Token:$token registered by: $registeredFrom ")
        try {
            // Compare, save and send run under one lock, so concurrent calls with the same new
            // token send it once.
            synchronized(lock) {
                val oldId = TokenStore.getToken()
                val updating = token != oldId
                // An unchanged token is neither saved nor resent. A new token is saved only once it
                // has been handed on, so an unsent one is sent again on the next call.
                if (updating && sendTokenToServer(token)) {
                    TokenStore.saveToken(token)
                }
                Logger.log("processToken() oldId: = $oldId token = $token--updating[true/false]: $updating")
            }
        } catch (exception: Exception) {
            Logger.log("Error : ${exception.message} processToken() ")
        }
    }

    fun processPushToken(context: Context, token: String, registeredFrom: String) {
        processToken(context, token, registeredFrom)
    }

     fun sendTokenToServer(pushToken: String): Boolean {
        val analyticsManager = hydra.coreState.analyticsManager ?: return false
        analyticsManager.pushUserUpdateAuto(pushToken)
        return true
    }
}
