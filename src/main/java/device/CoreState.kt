package device

import analytics.AnalyticsManager
import android.content.Context
import app.auth.NetworkManager
import callback.CallbackManager
import event.EventManager
import hydra.lifecycle.LifecycleManager
import hydra.repository.EventRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Contains all core dependencies required to operate the SDK.
 *
 * This object acts as a shared state container used across
 * internal components such as networking, analytics, event
 * handling, and lifecycle management.
 */
internal open class CoreState(private val context: Context) {
    /**
     * Every component starts null and is filled in by CoreStateFactory; callers reach them through
     * safe calls.
     */
    var deviceInfo: DeviceInfo? = null
    var networkManager: NetworkManager? = null
    var dbManager: EventRepository? = null
    var hydraConfig: HydraConfig? = null
    var callbackManager: CallbackManager? = null
    var eventManager: EventManager? = null
    var analyticsManager: AnalyticsManager? = null
    var lifecycleManager: LifecycleManager? = null
    /**
     * SupervisorJob keeps one failing coroutine from cancelling the others in this scope; work
     * runs on the Default dispatcher.
     */
    val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
}
