/*
 * A singleton that wires lifecycle tracking into the app. init registers one process-wide observer
 * and one set of activity callbacks, and both report back to this object. On app start it sets the
 * foreground flag and starts session tracking. On app stop it clears the flag and notifies
 * background listeners on a coroutine. A shared lock with repeated null checks keeps repeated or
 * concurrent registration from adding anything twice.
 */
package hydra.lifecycle

import util.ForegroundState
import utils.Logger
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import session.SessionTracker
import push.AppBackgroundListener
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object LifecycleManager : AppLifecycleListener {
    /**
     * Holds an observer that keeps the context passed to registerObserver. init supplies the
     * application context.
     */
    @SuppressLint("StaticFieldLeak")
    private var lifecycleObserver: AppLifecycleObserver? = null
    private var activityCallbacks: ActivityLifecycleObserver? = null

    private val lock = Any()
    /**
     * Set semantics drop duplicate listeners. Iterating a synchronized set needs a manual lock,
     * which notifyListeners takes.
     */
    private val listeners: MutableSet<AppBackgroundListener> =
        Collections.synchronizedSet(mutableSetOf<AppBackgroundListener>())

    private fun addObserver() {
        try {
            lifecycleObserver?.let {
                ProcessLifecycleOwner.get().lifecycle.addObserver(it)
            }
        } catch (e: Exception){
            Logger.log("Error : addObserver()")
        }
    }

    /**
     * Reached through the main-looper post in registerObserver. addObserver itself catches and
     * logs failures.
     */
    private fun addObserverOnMainThread() {
        addObserver()
    }

    /**
     * Per-activity events are ignored. Only app-level start and stop change state.
     */
    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onAppStarted(context: Context) {
        ForegroundState.setForeground(true)
        SessionTracker.startSession(context)
        SessionTracker.trackStart(context)
    }

    override fun onAppStopped(context: Context) {
        ForegroundState.setForeground(false)
        notifyListeners(context)
    }

    fun addListener(listener: AppBackgroundListener) {
        listeners.add(listener)
    }

    private fun notifyListeners(ctx: Context) {
        // Each stop event starts a new coroutine on the default dispatcher. Listeners therefore
        // run off the caller's thread, and onAppStopped returns at once.
        CoroutineScope(Dispatchers.Default).launch {
            synchronized(listeners){
                try {
                    for (next in listeners) {
                        // Catching per listener means one failing listener does not skip the rest.
                        try {
                            next.onAppBackground(ctx)
                        } catch (e: Exception) {
                            Logger.log("Error: ${e.message} notifyListeners()")
                        }
                    }
                } catch (e: Exception) {
                    Logger.log("Error: ${e.message} notifyListeners()")
                }
            }
        }
    }

    fun registerCallbacks(application: Application) {
        // An unlocked fast path. The check is repeated under the lock, so two racing callers
        // register only once.
        if (activityCallbacks != null) {
            return
        }

        synchronized(lock) {
            if (activityCallbacks == null) {
                this.activityCallbacks = ActivityLifecycleObserver(this)
                application.registerActivityLifecycleCallbacks(this.activityCallbacks)
            }
        }
    }

    fun registerObserver(context: Context) {
        if (lifecycleObserver != null) {
            return
        }
        synchronized(lock) {
            if (lifecycleObserver == null) {
                lifecycleObserver = AppLifecycleObserver(context, this)
            } else {
                return
            }

            // Lifecycle observers must be added on the main thread. A call from another thread
            // posts the registration to the main looper instead.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                addObserver()
            } else {
                val handler = Handler(Looper.getMainLooper())
                handler.post {
                    addObserverOnMainThread()
                }
            }
        }
    }

    fun init(application: Application) {
        // registerObserver and registerCallbacks take this same lock again. JVM monitors are
        // reentrant, so the nesting does not deadlock.
        synchronized(lock) {
            val context = application.applicationContext
            registerObserver(context)
            registerCallbacks(application)
        }
    }
}
