/*
 * Starts the SDK with the app-launched event enabled, signs in, then drives a Robolectric activity
 * through setup and then pause and stop. Between those two stages it checks ForegroundState, a
 * stored SESSION_ID and a queued app_launched row. After the stop it checks that a background
 * listener registered on LifecycleManager fires.
 */
package device

import android.app.Activity
import android.content.Context
import android.os.Looper
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import push.AppBackgroundListener
import testing.TestHost
import util.ForegroundState
import utils.PreferenceStore
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * ProcessLifecycleOwner follows the first Application of the process, so this class holds one test.
 */
@RunWith(RobolectricTestRunner::class)
class LifecycleTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestHost.setUp(app)

    @Test
    fun foregroundAndBackgroundReachLifecycleManager() {
        // disableLaunch = false is what lets an app_launched row reach the queue checked below.
        val api = HydraAPI.createInstance(app, TestHost.builder(app, disableLaunch = false).build())
        api.sendDeviceEvent("c1", null, null, null, null, null)
        val background = CountDownLatch(1)
        // The listener is registered before the activity starts, so it cannot miss the later
        // background transition.
        hydra.lifecycle.LifecycleManager.addListener(object : AppBackgroundListener {
            override fun onAppBackground(context: Context) = background.countDown()
        })
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        assertTrue(ForegroundState.isForeground)
        assertTrue(PreferenceStore.contains("SESSION_ID"))
        assertTrue(TestHost.queued(app, 2).any { it.eventName == "app_launched" })
        activity.pause().stop()
        // Running main-looper tasks posted up to one second ahead lets any delayed
        // foreground-to-background handling run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The latch waits up to 5 s, so the callback can arrive after the stop call has returned.
        assertTrue(!ForegroundState.isForeground && background.await(5, TimeUnit.SECONDS))
    }
}
