/*
 * Robolectric tests of the push path through HydraPushApi. They check that payloads become posted
 * notifications, that invalid payloads are rejected with reasons, that each push listener is told,
 * and that NotificationPayload survives a parcel. A local HTTP server on a free port serves a
 * small PNG so image downloads need no network; it starts before each test and stops after.
 * Posting is asynchronous, so checks poll posted through waitFor instead of asserting at once.
 */
package app.push.fcm

import android.app.Notification
import android.app.NotificationManager
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Parcel
import app.notification.ActionType
import app.notification.CallToAction
import app.notification.ExpandedStyle
import app.notification.NotificationBody
import app.notification.NotificationExpandedDetails
import app.notification.NotificationPayload
import com.google.firebase.messaging.RemoteMessage
import com.mntmasterclub.R
import com.sun.net.httpserver.HttpServer
import listeners.PushMessageListener
import notification.NotificationHelper
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import payload.PayloadListener
import testing.TestHost
import testing.TestHost.waitFor
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class PushPayloadTest {
    private val app = RuntimeEnvironment.getApplication()
    private val api = HydraPushApi.getInstance()
    /**
     * Port 0 lets the system choose a free port, which the payload builder reads back from
     * server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * This is a getter, so each read gives the shadow's current list of posted notifications.
     */
    private val posted get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun setUp() {
        TestHost.setUp(app)
        // A 40 by 20 PNG, encoded once per test, is the body served for the image URL.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        server.createContext("/i.png") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { out -> out.write(png) } }
        server.start()
    }

    @After
    fun tearDown() = server.stop(0)

    private fun payload(scope: String = "s", message: String = "Hello", style: String = "BIG_PICTURE"): Map<String, String> {
        val image = "http://127.0.0.1:${server.address.port}/i.png"
        // Four calls to action are sent, but the posted notification is expected to carry only the
        // first three.
        val ctas = JSONArray(List(4) { JSONObject().put("actionText", "A$it").put("type", "EXTERNAL_URL").put("action", "https://h/$it") })
        // The defaults make a valid payload, and each parameter lets a test break one field.
        return mapOf("cuid" to "u1", "scope" to scope, "custom" to """[{"key":"k","value":"v"}]""",
            "body" to JSONObject().put("title", "Title").put("message", message).put("image", image).toString(),
            "expandableDetails" to JSONObject().put("message", "Long").put("image", image).put("style", style).put("ctas", ctas).toString())
    }

    @Test
    fun payloadBecomesOneReusedNotification() {
        TestHost.sdk(app)
        val heard = CopyOnWriteArrayList<Map<String, String>>()
        api.addPayloadListener(object : PayloadListener {
            override fun onPayloadReceived(payload: Map<String, String>) { heard += payload }
        })
        api.passPayload(app, payload())
        waitFor { posted.size == 1 }
        val n = posted[0]
        // The listener must see the exact map that was passed, exactly once.
        assertEquals(listOf(payload()), heard)
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(Notification.BigPictureStyle::class.java.name, n.extras.getString(Notification.EXTRA_TEMPLATE))
        assertNotNull(n.getLargeIcon())
        assertEquals(listOf("A0", "A1", "A2"), n.actions.map { it.title })
        assertEquals(0xFF000000.toInt(), n.color)
        assertEquals(R.mipmap.ic_stat_notification, n.smallIcon.resId)
        assertEquals("hydra_default_channel", n.channelId)

        // With multiple mode off, the second payload reuses the fixed id, so the same slot
        // switches to the big-text style while the count stays at 1.
        api.passPayload(app, payload(style = "BIG_TEXT"))
        waitFor { posted[0].extras.getString(Notification.EXTRA_TEMPLATE) == Notification.BigTextStyle::class.java.name }
        assertEquals("Long", posted[0].extras.getString(Notification.EXTRA_BIG_TEXT))
        assertEquals(1, posted.size)
    }

    @Test
    fun multipleNotificationsStayInTheDrawer() {
        // With multiple mode on, each payload takes a new id, so both notifications stay posted.
        TestHost.sdk(app, multiple = true)
        api.passPayload(app, payload())
        api.passPayload(app, payload())
        waitFor { posted.size == 2 }
    }

    @Test
    fun invalidPayloadsAreRejected() {
        TestHost.sdk(app)
        val reasons = mutableListOf<String>()
        NotificationHelper.inAppListener = object : NotificationHelper.InAppListener {
            override fun onPayloadRejected(payload: NotificationPayload, reason: String) { reasons += reason }
        }
        // The four bad payloads have a blank scope, a blank message, no body key and an unparsable
        // body; only the first two are expected to produce rejection reasons.
        for (p in listOf(payload(scope = ""), payload(message = " "), payload() - "body", payload() + ("body" to "{"))) api.passPayload(app, p)
        assertEquals(listOf("SCOPE_NOT_AVAILABLE", "MESSAGE_NOT_AVAILABLE"), reasons)
        // The pause gives any stray asynchronous post time to appear before the test checks that
        // none did.
        Thread.sleep(300)
        assertTrue(posted.isEmpty())
    }

    @Test
    fun everyPushListenerGetsTheMessage() {
        val got = CopyOnWriteArrayList<RemoteMessage>()
        val message = RemoteMessage(mapOf("k" to "v"))
        // The first listener throws, and the other two must still be called, so one failure does
        // not stop delivery.
        for (fails in listOf(true, false, false)) api.addPushListener(object : PushMessageListener {
            override fun onMessageReceived(remoteMessage: RemoteMessage) { check(!fails); got += remoteMessage }
        })
        PushNotificationForwarder.notifyListeners(message)
        waitFor { got.size == 2 }
        // An identity check that the same RemoteMessage instance reaches each listener.
        assertTrue(got.all { it === message })
    }

    @Test
    fun payloadGoesThroughAParcel() {
        val cta = CallToAction("Go", ActionType.DEEP_LINK, "app://x")
        val full = NotificationPayload("c1", "u1", "s", "v1", "s1", "src", NotificationBody("T", "M", "i", cta),
            NotificationExpandedDetails("L", "i", listOf(cta, cta.copy(type = ActionType.EXTERNAL_URL)), ExpandedStyle.BIG_PICTURE),
            "ch", mapOf("a" to "1", "b" to "2"), Bundle().apply { putString("k", "v") })
        // The bare payload carries nulls and empty strings through the parcel.
        val bare = NotificationPayload(null, "", "", null, null, "", NotificationBody(null, "M", null, null), payload = Bundle())
        for (original in listOf(full, bare)) {
            val parcel = Parcel.obtain()
            original.writeToParcel(parcel, 0)
            // Rewinds the parcel so that reading starts where writing began.
            parcel.setDataPosition(0)
            val back = NotificationPayload.CREATOR.createFromParcel(parcel)
            // Bundle has no value equality, so the original Bundle is swapped in before comparing,
            // and its content is checked separately by key.
            assertEquals(original, back.copy(payload = original.payload))
            assertEquals(original.payload.getString("k"), back.payload.getString("k"))
        }
    }
}
