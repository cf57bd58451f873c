/*
 * Checks PushManager against the FCM token available to the test. Initialising it records the
 * permission, stores PUSH_TOKEN, tells token listeners, and queues one user_update with the token.
 * A second call with the same token tells the listeners but queues no new update. Moving the app
 * to the background fetches the token again. The network is dropped in setUp so that updates stay
 * in the Room queue, where updates() can count them.
 */
package push

import com.google.firebase.messaging.FirebaseMessaging
import com.telverix.hydra.android.sdk.database.db.HydraRoomDB
import hydra.lifecycle.LifecycleManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import permission.PermissionResultListener
import push.listener.PushListener
import push.model.PushService
import push.model.TokenAvailableEvent
import testing.TestHost
import testing.TestHost.waitFor
import utils.PreferenceStore
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class PushManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Listeners append to this list while waitFor reads it on the test thread, so a copy-on-write
     * list is used.
     */
    private val tokens = CopyOnWriteArrayList<TokenAvailableEvent>()
    private val token = FirebaseMessaging.getInstance().token.result!!

    @Before
    fun setUp() {
        TestHost.setUp(app)
        TestHost.dropNetwork(app)
        TestHost.sdk(app)
        PushManager.getInstance().addTokenListener(object : PushListener {
            override fun onTokenAvailable(event: TokenAvailableEvent) { tokens += event }
        })
    }

    private fun updates() = runBlocking { HydraRoomDB.getInstance(app).getEventDao().getFirstEvents(50) }.filter { it.eventName == "user_update" }

    @Test
    fun initializeTellsPermissionAndSendsTheTokenOnce() {
        TestHost.sdk(app).sendDeviceEvent("c1", null, null, null, null, null)
        val manager = PushManager.getInstance()
        val heard = mutableListOf<Boolean>()
        lateinit var once: PermissionResultListener
        // lateinit lets the listener remove itself, so it can record at most one result.
        once = PermissionResultListener { heard += it; manager.removePermissionListener(once) }
        manager.addPermissionListener(once)

        manager.initialize(app)
        assertTrue(PreferenceStore.getBoolean("PUSH_PERMISSION_GRANTED", false))
        assertEquals(token, PreferenceStore.getString("PUSH_TOKEN", ""))
        // Both the queued update and the listener call can arrive after initialize returns, hence
        // the wait.
        waitFor { updates().size == 1 && tokens.size == 1 }
        assertTrue(updates()[0].eventData.contains(token))
        assertEquals(TokenAvailableEvent(token, PushService.FCM), tokens[0])

        // The same token again: token listeners are told, the server is not.
        manager.initialize(app)
        waitFor { tokens.size == 2 }
        // Waiting 300 ms gives any extra update time to be queued before the count of 1 is
        // checked.
        Thread.sleep(300)
        // The permission listener heard only the first initialize, and the result was granted.
        assertEquals(listOf(true), heard)
        assertEquals(1, updates().size)
    }

    @Test
    fun backgroundFetchesTheTokenAgain() {
        PushManager.getInstance().initialize(app)
        waitFor { tokens.size == 1 }
        // Stopping the app alone triggers a second token delivery.
        LifecycleManager.onAppStopped(app)
        waitFor { tokens.size == 2 }
    }
}
