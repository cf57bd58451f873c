package push

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import app.push.fcm.FcmHandlerImpl
import device.HydraAPI
import permission.PermissionResultListener
import push.listener.PushListener
import utils.PreferenceStore
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Entry point of the push side: permission and token listeners, and the FCM start.
 */
class PushManager private constructor() {
    private val permissionListeners = CopyOnWriteArraySet<PermissionResultListener>()

    val tokenListeners: MutableSet<PushListener> = CopyOnWriteArraySet()

    fun addPermissionListener(listener: PermissionResultListener) {
        permissionListeners.add(listener)
    }

    fun removePermissionListener(listener: PermissionResultListener) {
        permissionListeners.remove(listener)
    }

    fun addTokenListener(listener: PushListener) {
        tokenListeners.add(listener)
    }

    /**
     * Tells the permission listeners whether notifications are allowed, stores it for the
     * analytics side, and starts FCM when the config enables push registration.
     */
    fun initialize(context: Context) {
        val granted = NotificationManagerCompat.from(context).areNotificationsEnabled()
        PreferenceStore.putBoolean("PUSH_PERMISSION_GRANTED", granted)
        // The set iterates over a snapshot, so a listener may remove itself while being told.
        for (listener in permissionListeners) {
            listener.onPermissionResult(granted)
        }
        if (HydraAPI.currentConfig?.fcmConfig?.isEnabled() == true) {
            val handler = FcmHandlerImpl()
            handler.initialiseFCMModule(context)
            handler.registerForPushToken(context)
        }
    }

    companion object {
        private val pushManager by lazy { PushManager() }

        fun getInstance(): PushManager = pushManager
    }
}
