/*
 * Exercises HydraAPI's core setup under Robolectric. It covers one instance per account id, which
 * events reach the queue before and after a valid sign-in, and the attributes the sign-in row
 * carries. It also checks that the config builder rejects incomplete settings and that HydraConfig
 * survives a Parcel round trip. TestHost.setUp runs before each test, and TestHost.queued reads
 * back the queued rows.
 */
package device

import android.os.Parcel
import exception.InvalidConfigException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.TestHost
import utils.PreferenceStore

@RunWith(RobolectricTestRunner::class)
class SdkCoreTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestHost.setUp(app)

    @Test
    fun createInstanceKeepsOneInstancePerAccount() {
        // No instance is registered before createInstance is called.
        assertNull(HydraAPI.getInstance(app))
        val api = HydraAPI.createInstance(app, TestHost.builder(app).build())
        assertSame(api, HydraAPI.getInstance(app))
        // A second config with the same account id returns the existing instance, while the
        // account id "other" gets a separate one.
        assertSame(api, HydraAPI.createInstance(app, TestHost.builder(app).build()))
        assertNotSame(api, HydraAPI.createInstance(app, TestHost.builder(app, "other").build()))
        val core = api.coreState
        listOf(core.deviceInfo, core.networkManager, core.dbManager, core.callbackManager, core.eventManager, core.analyticsManager)
            .forEach { assertTrue(it != null) }
    }

    @Test
    fun signInThenEventsAreQueued() {
        val api = HydraAPI.createInstance(app, TestHost.builder(app).build())
        // This event and the blank-cuid sign-in on the next line must leave no rows, since only
        // the valid sign-in is found in the queue below.
        api.trackEvent("before_sign_in", null)
        api.sendDeviceEvent(" ", "A", "B", "a@b.c", "1", null)
        api.sendDeviceEvent("c1", "Asha", "Rao", "asha@example.com", "99", mapOf("tier" to "gold"))
        assertEquals("Asha", PreferenceStore.getString("FIRST_NAME", ""))
        // Exactly one row is queued at this point, which is the user_signin in category USER.
        val signIn = TestHost.queued(app, 1).single()
        assertEquals("USER" to "user_signin", signIn.eventCategory to signIn.eventName)
        val attributes = JSONObject(signIn.eventData)
        assertEquals("c1", attributes.getString("cuid"))
        assertEquals(api.coreState.deviceInfo!!.info.uniqueId, attributes.getString("device_id"))
        assertEquals("gold", attributes.getJSONObject("custom_data").getString("tier"))
        // Besides cuid, the sign-in row carries the device's unique id, the custom attributes
        // under custom_data, and advertising_id and push_opted keys.
        assertTrue(attributes.has("advertising_id") && attributes.has("push_opted"))

        // An empty event name adds no row, because the four names below are the whole queue.
        api.trackEvent("", null)
        api.trackEvent("order", mapOf("amount" to 5))
        // Events raised through the analytics manager are queued beside tracked ones, and the
        // delivery event is stamped with the signed-in cuid c1.
        api.coreState.analyticsManager!!.pushDLREvent("delivered", mapOf("msg" to "m1"))
        api.coreState.analyticsManager!!.pushUserUpdateAuto("token-1", true)
        val queued = TestHost.queued(app, 4).associateBy { it.eventName }
        assertEquals(setOf("user_signin", "order", "delivered", "user_update"), queued.keys)
        // Tracked events are queued in category BE, unlike the sign-in's USER.
        assertEquals("BE", queued.getValue("order").eventCategory)
        assertEquals("c1", JSONObject(queued.getValue("delivered").eventData).getString("cuid"))
        assertEquals("token-1", JSONObject(queued.getValue("user_update").eventData).getString("interface_id"))
    }

    @Test
    fun builderRefusesIncompleteConfigs() {
        // Each of these four configs must fail with InvalidConfigException: a base URL without a
        // key, a key without a base URL, a malformed URL, and an empty account id.
        listOf(TestHost.builder(app, baseURL = "https://crm.test/"), TestHost.builder(app, key = "pin"), TestHost.builder(app, baseURL = "not a url", key = "pin"), TestHost.builder(app, ""))
            .forEach { runCatching { it.build() }.let { r -> assertTrue(r.exceptionOrNull() is InvalidConfigException) } }
        val built = TestHost.builder(app, baseURL = "https://crm.test/", key = "pin").build()
        // The base URL is kept as given, and the TestHost builder's default leaves the
        // app-launched event disabled.
        assertEquals("https://crm.test/" to true, built.baseURL to built.isDisableAppLaunchedEvent)
    }

    @Test
    fun configGoesThroughParcel() {
        val config = TestHost.builder(app, baseURL = "https://crm.test/", key = "pin").build()
        val parcel = Parcel.obtain()
        config.writeToParcel(parcel, 0)
        // The parcel must be rewound after writing; otherwise createFromParcel would start reading
        // at the end.
        parcel.setDataPosition(0)
        val copy = HydraConfig.CREATOR.createFromParcel(parcel)
        assertEquals(listOf(config.accountId, config.packageName, config.baseURL, config.sslPublicKey, config.city, config.country, config.countryCode),
            listOf(copy.accountId, copy.packageName, copy.baseURL, copy.sslPublicKey, copy.city, copy.country, copy.countryCode))
        assertEquals(config.notificationConfig, copy.notificationConfig)
        // The FCM config is compared only through isEnabled().
        assertEquals(config.fcmConfig.isEnabled(), copy.fcmConfig.isEnabled())
        assertEquals(config.debugLevel to config.captureViewPortDetails, copy.debugLevel to copy.captureViewPortDetails)
    }
}
