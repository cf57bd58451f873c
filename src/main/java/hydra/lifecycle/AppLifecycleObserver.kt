/*
 * Turns a lifecycle owner's start and stop events into app-started and app-stopped calls on the
 * listener, passing the context given at construction. Create, destroy, pause and resume are only
 * logged.
 */
package hydra.lifecycle

import utils.Logger
import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class AppLifecycleObserver (private val appContext: Context, private var listener: AppLifecycleListener) : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        Logger.log("onCreate()")
    }

    override fun onDestroy(owner: LifecycleOwner) {
        Logger.log("onDestroy()")
    }

    override fun onPause(owner: LifecycleOwner) {
        Logger.log("onPause()")
    }

    override fun onResume(owner: LifecycleOwner) {
        Logger.log("onResume()")
    }

    override fun onStart(owner: LifecycleOwner) {
        // Listener exceptions are caught and logged here, so they do not propagate out of the
        // lifecycle callback.
        try {
            listener.onAppStarted(appContext)
        } catch (e: Exception) {
            Logger.log("Error onStart() : ${e.message}")
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        try {
            listener.onAppStopped(appContext)
        } catch (e: Exception) {
            Logger.log("Error onStop() : ${e.message}")
        }
    }
}
