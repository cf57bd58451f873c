package crm

import com.telverix.hydra.android.sdk.database.db.HydraRoomDB
import device.HydraAPI
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.TestHost
import java.io.File

/**
 * Start command: the SDK, configured as an app configures it, against the server replacement on
 * loopback; signs in and tracks the lines of the file named by -Devents
 * (`signin {"cuid":…,"firstName":…,"lastName":…,"email":…,"phone":…,"attributes":{…}}` or
 * `event {"name":…,"attributes":{…}}`), then prints what the server received and what stayed queued.
 */
@RunWith(RobolectricTestRunner::class)
class DeliveryStart {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        TestHost.setUp(app)
        val server = CrmServer()
        val api = HydraAPI.createInstance(app, TestHost.builder(app, "acc1", server.baseUrl, server.pin).build())
        val dao = HydraRoomDB.getInstance(app).getEventDao()
        fun queued() = runBlocking { dao.getFirstEvents(1000) }
        fun delivered() = server.received.sumOf { it.getJSONArray("events").length() }

        File(System.getProperty("events")).readLines().filter { it.isNotBlank() }.forEachIndexed { i, line ->
            val (kind, text) = line.trim().split(" ", limit = 2)
            val json = JSONObject(text)
            fun string(name: String) = if (json.has(name)) json.getString(name) else null
            val attributes = json.optJSONObject("attributes")?.let { a -> a.keys().asSequence().associateWith { a.get(it) } }
            when (kind) {
                "signin" -> api.sendDeviceEvent(json.getString("cuid"), string("firstName"), string("lastName"), string("email"), string("phone"), attributes)
                "event" -> api.trackEvent(json.getString("name"), attributes)
                else -> error("line ${i + 1}: expected signin or event")
            }
            // Each line is delivered before the next is read, so an event goes out under the sign-in before it.
            val end = System.currentTimeMillis() + 10_000
            while ((delivered() <= i || queued().isNotEmpty()) && System.currentTimeMillis() < end) Thread.sleep(50)
        }
        println("Server received ${server.received.size} batch(es):")
        server.received.forEach { println(it) }
        println("Still queued: ${queued().size}")
        queued().forEach { println(it) }
        server.stop()
    }
}
