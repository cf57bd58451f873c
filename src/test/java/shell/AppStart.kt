package shell

import com.example.pidilite_loyalty_revamp.MainActivity
import com.telverix.hydra.android.sdk.database.db.HydraRoomDB
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import testing.DartSide
import testing.TestHost
import java.io.File

/**
 * The app's start command: Robolectric starts the app as a phone would, then the Dart side plays the
 * calls in the file named by -Dcalls (a method name and its JSON arguments a line).
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    private fun toMap(json: JSONObject): Map<String, Any?> =
        json.keys().asSequence().associateWith { key -> json.get(key).let { if (it is JSONObject) toMap(it) else it } }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        TestHost.setUp(app)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        File(System.getProperty("calls")).readLines().filter { it.isNotBlank() }.forEach { line ->
            val arguments = line.substringAfter(' ', "").takeIf { it.isNotBlank() }?.let { toMap(JSONObject(it)) }
            println("${line.substringBefore(' ')} -> ${DartSide.call(activity, line.substringBefore(' '), arguments)}")
        }
        Thread.sleep(2_000)
        runBlocking { HydraRoomDB.getInstance(app).getEventDao().getFirstEvents(100) }
            .forEach { println("queued: ${it.eventCategory} ${it.eventName} ${it.eventData}") }
        ShadowLog.getLogs().forEach { println("log ${it.tag}: ${it.msg}") }
    }
}
