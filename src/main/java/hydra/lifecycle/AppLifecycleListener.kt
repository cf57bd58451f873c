/*
 * Declares callbacks for single-activity pause, resume, start and stop, plus app-wide start and
 * stop that receive a context.
 */
package hydra.lifecycle

import android.app.Activity
import android.content.Context

interface AppLifecycleListener {
    fun onActivityPaused(activity: Activity)
    fun onActivityResumed(activity: Activity)
    fun onActivityStarted(activity: Activity)
    fun onActivityStopped(activity: Activity)
    fun onAppStarted(context: Context)
    fun onAppStopped(context: Context)
}
