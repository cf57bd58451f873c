/*
 * Logs every activity lifecycle callback with the activity's simple class name. Pause, resume,
 * start and stop are also forwarded to the listener, in that same callback. Create, destroy and
 * save-state events are only logged.
 */
package hydra.lifecycle

import utils.Logger
import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Once registered with an Application, it receives callbacks for every activity of that
 * application. The listener is the only thing that acts on them.
 */
class ActivityLifecycleObserver(private var listener: AppLifecycleListener) : Application.ActivityLifecycleCallbacks {
    /**
     * Prefixes each log line so this observer's entries can be told apart.
     */
    private val tag = "ActivityLifecycleObserver"

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Logger.log("$tag onActivityCreated(): ${activity::class.java.simpleName}")
    }

    override fun onActivityDestroyed(activity: Activity) {
        Logger.log("$tag onActivityDestroyed(): ${activity::class.java.simpleName}")
    }

    override fun onActivityPaused(activity: Activity) {
        Logger.log("$tag onActivityPaused(): ${activity::class.java.simpleName}")
        listener.onActivityPaused(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        Logger.log("$tag onActivityResumed(): ${activity::class.java.simpleName}")
        listener.onActivityResumed(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        Logger.log("$tag onActivitySaveInstanceState(): ${activity::class.java.simpleName}")
    }

    override fun onActivityStarted(activity: Activity) {
        Logger.log("$tag onActivityStarted(): ${activity::class.java.simpleName}")
        listener.onActivityStarted(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        Logger.log("$tag onActivityStopped(): ${activity::class.java.simpleName}")
        listener.onActivityStopped(activity)
    }
}
