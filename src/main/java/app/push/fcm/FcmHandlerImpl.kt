/*
 * Bridges the SDK's FcmHandler callbacks to this module: one starts module setup, the other asks
 * for a push token, and each catches any Throwable and only logs it, so no failure reaches the
 * caller.
 */
package app.push.fcm

import utils.Logger
import android.content.Context
import com.telverix.hydra.android.sdk.push.FcmHandler
import token.FcmTokenManager

class FcmHandlerImpl : FcmHandler {

    /**
     * The context parameter goes unused in this method.
     */
    override fun initialiseFCMModule(context: Context) {
        try {
            Logger.log("Control came at initialiseModule")
            FcmModuleInitialiser.initialiseModule()
        } catch (throwable: Throwable) {
            Logger.log("Error initialiseModule() : ${throwable.message}")
        }
    }

    override fun registerForPushToken(context: Context) {
        try {
            Logger.log("Control came at FCMHandlerImpl")
            FcmTokenManager.registerForPushToken(context)
        } catch (throwable: Throwable) {
            Logger.log("Error registerForPushToken() : ${throwable.message}")
        }
    }
}
