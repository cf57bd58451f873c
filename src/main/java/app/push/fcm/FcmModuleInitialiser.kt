/*
 * Registers this object as an app background listener, so that each time the app moves to the
 * background the FCM token manager is initialised with that context.
 */
package app.push.fcm

import utils.Logger
import android.content.Context
import hydra.lifecycle.LifecycleManager
import push.AppBackgroundListener
import token.FcmTokenManager

object FcmModuleInitialiser : AppBackgroundListener {

    private val lock = Any()

    private var initialised = false

    override fun onAppBackground(context: Context) {
        FcmTokenManager.initialiseFcm(context)
    }

    fun initialiseModule() {
        if (isInitialised()) return
        synchronized(lock) {
            initialised = true
            LifecycleManager.addListener(this)
            Logger.log("initialiseModule() : Initialising FCM module")
        }
    }

    fun isInitialised() = initialised
}
