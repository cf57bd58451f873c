package testing

import android.app.Application
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.ConnectivityManager
import com.mntmasterclub.R
import com.telverix.hydra.android.sdk.database.db.HydraRoomDB
import database.entity.UserEvent
import device.HydraAPI
import device.HydraConfig
import device.NotificationConfig
import device.RegistrationConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Host state a phone has and tests set, and a fresh SDK for each test: Robolectric gives each test
 * a new Application, while the SDK keeps its instances and database for the process.
 */
object TestHost {
    fun setUp(app: Application) {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature(ByteArray(64) { it.toByte() }))
        // A phone starts the manifest's content providers (androidx.startup) with the app;
        // Robolectric starts them on first use.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers
            ?.forEach { app.contentResolver.acquireContentProviderClient(it.authority)?.close() }
        HydraAPI.instances = null
        HydraAPI.currentConfig = null
        HydraRoomDB::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    internal fun builder(app: Application, accountId: String = "acc", baseURL: String? = null, key: String? = null, disableLaunch: Boolean = true,
                         push: Boolean = false, multiple: Boolean = false) =
        HydraConfig.Builder(app, accountId, baseURL, key, "India", "Pune", "IN", true, RegistrationConfig(push),
            NotificationConfig(R.mipmap.ic_stat_notification, R.color.material_dynamic_neutral0, multiple), disableLaunch, 5)

    /** Waits up to 10 s for the queue to hold [count] rows; the SDK writes them in the background. */
    fun queued(app: Application, count: Int): List<UserEvent> {
        var rows = emptyList<UserEvent>()
        waitFor { rows = runBlocking { HydraRoomDB.getInstance(app).getEventDao().getFirstEvents(100) }; rows.size >= count }
        return rows
    }

    /** The active network loses its transports, as with no connectivity. */
    fun dropNetwork(app: Application) {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
    }

    /** The SDK as an app creates it, push registration on; [multiple] keeps every notification in the drawer. */
    fun sdk(app: Application, multiple: Boolean = false) =
        HydraAPI.createInstance(app, builder(app, disableLaunch = false, push = true, multiple = multiple).build())

    /** Polls [check], which other threads make true, for at most ten seconds. */
    fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(check())
    }
}
