package notification

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import app.notification.NotificationPayload
import app.push.fcm.HydraPushApi
import com.example.pidilite_loyalty_revamp.MainActivity
import com.telverix.hydra.pushbase.HydraPushReceiver
import com.telverix.hydra.pushbase.action.PushActionActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.TestHost
import testing.TestHost.waitFor

@RunWith(RobolectricTestRunner::class)
class NotificationClickTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(NotificationManager::class.java)

    @Before
    fun setUp() {
        TestHost.setUp(app)
        TestHost.sdk(app, multiple = true)
    }

    /**
     * Builds one call-to-action entry of the given type and target, with fixed button text.
     */
    private fun cta(type: String, action: String) = JSONObject().put("actionText", "x").put("type", type).put("action", action)

    /** Posts a notification whose body opens [bodyCta] and whose buttons are a URL and a blank deep link. */
    private fun post(bodyCta: JSONObject?): Notification {
        // Counting beforehand lets the wait end only once a new notification has been posted, even
        // when earlier tests' notifications remain.
        val before = shadowOf(manager).allNotifications.size
        // A missing body call-to-action is sent as an empty string, and the expanded section
        // always carries two buttons: a URL first and a blank deep link second.
        HydraPushApi.getInstance().passPayload(app, mapOf("scope" to "s", "custom" to "[]",
            "body" to JSONObject().put("title", "T").put("message", "M").put("cta", bodyCta ?: "").toString(),
            "expandableDetails" to JSONObject().put("message", "L").put("style", "BIG_TEXT")
                .put("ctas", JSONArray().put(cta("EXTERNAL_URL", "https://h/a")).put(cta("DEEP_LINK", ""))).toString()))
        waitFor { shadowOf(manager).allNotifications.size > before }
        return shadowOf(manager).allNotifications.last()
    }

    private fun click(intent: PendingIntent): Intent? {
        // Replays the saved intent into PushActionActivity, then returns the next activity that
        // was started, or null if none was.
        Robolectric.buildActivity(PushActionActivity::class.java, shadowOf(intent).savedIntent).create()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun bodyClickOpensTheDeepLinkWithThePayload() {
        val opened = click(post(cta("DEEP_LINK", "app://offer")).contentIntent)!!
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("app://offer"), opened.data)
        // The deep link's intent also carries the notification body as JSON in the body extra.
        assertEquals("M", JSONObject(opened.getStringExtra("body")!!).getString("message"))
    }

    @Test
    fun bodyClickOpensAUrlOrTheApp() {
        assertEquals(Uri.parse("https://h/b"), click(post(cta("EXTERNAL_URL", "https://h/b")).contentIntent)!!.data)
        // With no body call-to-action, the tap opens the app's MainActivity.
        assertEquals(MainActivity::class.java.name, click(post(null).contentIntent)!!.component!!.className)
    }

    @Test
    fun actionButtonRedirectsAndCancelsItsNotification() {
        val n = post(null)
        val url = click(n.actions[0].actionIntent)!!
        assertEquals(Intent.ACTION_VIEW, url.action)
        assertEquals(Uri.parse("https://h/a"), url.data)
        // Tapping a button also cancels the notification, leaving none posted.
        assertTrue(shadowOf(manager).allNotifications.isEmpty())

        val blank = post(null)
        // A button whose deep link is blank falls back to opening MainActivity.
        assertEquals(MainActivity::class.java.name, click(blank.actions[1].actionIntent)!!.component!!.className)
    }

    @Test
    fun dismissReachesTheReceiverWithThePayload() {
        val delete = shadowOf(post(null).deleteIntent)
        // Dismissal is a broadcast, not an activity start.
        assertTrue(delete.isBroadcast)
        val intent = delete.savedIntent
        assertEquals("ACTION_NOTIFICATION_DISMISS", intent.action)
        // The manifest must resolve the dismiss action to exactly one receiver, HydraPushReceiver.
        assertEquals(HydraPushReceiver::class.java.name, app.packageManager.queryBroadcastReceivers(intent, 0).single().activityInfo.name)
        assertEquals("s", intent.getParcelableExtra<NotificationPayload>("HYDRA_NOTIFICATION_PAYLOAD")!!.scope)
        // Delivering the intent by hand checks that the receiver handles it without throwing.
        HydraPushReceiver().onReceive(app, intent)
    }
}
