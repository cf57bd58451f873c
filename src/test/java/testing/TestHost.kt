package testing

import android.app.Application
import android.content.pm.Signature
import android.net.ConnectivityManager
import com.telverix.hydra.android.sdk.database.db.HydraRoomDB
import device.HydraAPI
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
        HydraAPI.instances = null
        HydraAPI.currentConfig = null
        HydraRoomDB::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** The active network loses its transports, as with no connectivity. */
    fun dropNetwork(app: Application) {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
    }
}
