/*
 * Robolectric tests that start the app and its MainActivity, then drive the push SDK from two
 * sides. The push side hands over a token, a payload and a forwarded message, and the app's
 * listeners are checked through what they log under their tags. The Dart side sends method calls
 * through DartSide, and the test checks the text replies and the event rows queued in the SDK's
 * database. TestHost resets the SDK before each test.
 */
package shell

import app.push.fcm.HydraPushApi
import app.push.fcm.PushNotificationForwarder
import com.example.pidilite_loyalty_revamp.MainActivity
import com.example.pidilite_loyalty_revamp.MainApplication
import com.google.firebase.messaging.RemoteMessage
import device.HydraAPI
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import push.PushManager
import testing.DartSide
import testing.TestHost
import utils.PreferenceStore

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Message texts ShadowLog captured for one tag, so a listener's log lines show it was called.
     */
    private fun logged(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Before
    fun setUp() = TestHost.setUp(app)

    @Test
    fun appStartsAndTheListenersHearTokenPayloadsAndMessages() {
        assertTrue(app is MainApplication)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(HydraAPI.getInstance(app) != null)
        // MainActivity's one-shot listener heard the permission result and removed itself.
        val listeners = PushManager::class.java.getDeclaredField("permissionListeners").apply { isAccessible = true }
        // Reads the private set by reflection, so renaming or retyping that field breaks this
        // line, not the SDK.
        assertTrue((listeners.get(PushManager.getInstance()) as Set<*>).isEmpty())
        assertTrue(PreferenceStore.getString("PUSH_TOKEN", "").isNotBlank())
        // Polls up to ten seconds, so the token listener may log after setup returns.
        TestHost.waitFor { logged("PushTokenListener").isNotEmpty() }

        HydraPushApi.getInstance().passPayload(app, mapOf("campaignId" to "c7"))
        // Asserted straight after the call, with no waiting, so the payload listener must log
        // before passPayload returns.
        assertTrue(logged("PayloadListener").any { it.contains("c7") })
        PushNotificationForwarder.notifyListeners(RemoteMessage(mapOf("promo" to "p1")))
        TestHost.waitFor { logged("PushListener").any { it.contains("p1") } }
    }

    @Test
    fun dartCallsQueueSignInAndEvents() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val profile = mapOf("cuid" to "c1", "firstName" to "Asha", "lastName" to "Rao", "email" to "a@x.in", "phone" to "99",
            "attributes" to mapOf("city" to "Pune"))
        // Without email the reply is "error error": DartSide turns an error reply into "error "
        // plus its code.
        assertEquals("error error", DartSide.call(activity, "pushUserSignIn", profile - "email"))
        assertEquals("true", DartSide.call(activity, "pushUserSignIn", profile))
        assertEquals("true", DartSide.call(activity, "pushEvent", mapOf("eventName" to "order", "attributes" to mapOf("amount" to 5))))
        assertEquals("notImplemented", DartSide.call(activity, "pushLogout", null))
        val rows = TestHost.queued(app, 2).associateBy { it.eventName }
        assertEquals(setOf("user_signin", "order"), rows.keys)
        val signIn = JSONObject(rows.getValue("user_signin").eventData)
        // The sign-in row renames firstName to first_name and nests the profile's attributes under
        // custom_data.
        assertEquals(listOf("c1", "Asha", "a@x.in", "Pune"), listOf(signIn.getString("cuid"), signIn.getString("first_name"),
            signIn.getString("email"), signIn.getJSONObject("custom_data").getString("city")))
        // The event's attributes sit at the top level of its eventData, so amount reads back as 5.
        assertEquals(5, JSONObject(rows.getValue("order").eventData).getInt("amount"))
    }
}
