package testing

import android.app.Application
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.ConnectivityManager
import com.telverix.hydra.android.sdk.database.db.HydraRoomDB
import com.mntmasterclub.R
import database.entity.UserEvent
import device.HydraAPI
import device.HydraConfig
import device.NotificationConfig
import device.RegistrationConfig
import kotlinx.coroutines.runBlocking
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

    internal fun builder(app: Application, accountId: String = "acc", baseURL: String? = null, key: String? = null, disableLaunch: Boolean = true) =
        HydraConfig.Builder(app, accountId, baseURL, key, "India", "Pune", "IN", true, RegistrationConfig(false),
            NotificationConfig(R.mipmap.ic_stat_notification, R.color.material_dynamic_neutral0, false), disableLaunch, 5)

    /** Waits up to 10 s for the queue to hold [count] rows; the SDK writes them in the background. */
    fun queued(app: Application, count: Int): List<UserEvent> = runBlocking {
        val dao = HydraRoomDB.getInstance(app).getEventDao()
        var rows = dao.getFirstEvents(100)
        val end = System.currentTimeMillis() + 10_000
        while (rows.size < count && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            rows = dao.getFirstEvents(100)
        }
        rows
    }

    /** The active network loses its transports, as with no connectivity. */
    fun dropNetwork(app: Application) {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
    }
}
