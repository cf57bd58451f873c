/*
 * Builds a CoreState by creating each SDK component and storing it on the state. The caller's
 * config is copied first, and every component gets that copy. The repository wraps the shared Room
 * database. The callback manager, repository and device info are shared by the network, event and
 * analytics managers. Each constructor takes objects built on earlier lines, so the order must be
 * kept.
 */
package device

import analytics.AnalyticsManager
import android.content.Context
import app.auth.NetworkManager
import callback.CallbackManager
import com.telverix.hydra.android.sdk.database.db.HydraRoomDB
import event.EventManager
import hydra.lifecycle.LifecycleManager
import hydra.repository.EventRepository

internal object CoreStateFactory {

    fun createCoreState(context: Context, hydraConfig: HydraConfig): CoreState {

        val coreState = CoreState(context)

        // Later changes to the caller's HydraConfig fields do not reach the components, because
        // they hold this copy instead.
        val config = HydraConfig(hydraConfig)
        coreState.hydraConfig = config

        val db = HydraRoomDB.getInstance(context)
        val dbManager = EventRepository(db)
        coreState.dbManager = dbManager

        val deviceInfo = DeviceInfo(context, config)
        coreState.deviceInfo = deviceInfo

        val callbackManager = CallbackManager()
        coreState.callbackManager = callbackManager

        val networkManager = NetworkManager(
            context,
            config,
            dbManager,
            callbackManager,
            deviceInfo
        )
        coreState.networkManager = networkManager

        val eventManager = EventManager(
            context,
            config,
            networkManager,
            dbManager,
            callbackManager,
            deviceInfo
        )
        coreState.eventManager = eventManager

        // LifecycleManager is referenced as a single object, not constructed, so every CoreState
        // holds the same one.
        coreState.lifecycleManager = LifecycleManager

        val analyticsManager = AnalyticsManager(
            context,
            config,
            callbackManager,
            eventManager,
            deviceInfo
        )
        coreState.analyticsManager = analyticsManager

        return coreState
    }
}
