/*
 * Runs the SDK's event delivery against a local CrmServer under Robolectric. Rows are inserted
 * straight into the Room queue as if an earlier run had left them. Delivery is then driven either
 * by the SDK's own flushing (waited on with waitFor) or by an explicit flushQueueAsync or
 * flushQueueSync. Each test then compares what the server received and what is still queued. The
 * scenarios cover batching per cuid, per-item errors, 401, 400, 503, unreachable hosts, no network
 * and a pin mismatch.
 */
package event

import com.telverix.hydra.android.sdk.database.db.HydraRoomDB
import crm.CrmServer
import database.entity.UserEvent
import device.HydraAPI
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.TestHost
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class DeliveryTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each test gets its own server, and tearDown stops it.
     */
    private val server = CrmServer()
    private val dao get() = HydraRoomDB.getInstance(app).getEventDao()
    /**
     * Queued rows are stamped start + at milliseconds, a minute in the past, so at = 1, 2, 3 fixes
     * their order and places them before anything the SDK queues now.
     */
    private val start = System.currentTimeMillis() - 60_000

    @Before
    fun setUp() = TestHost.setUp(app)

    @After
    fun tearDown() = server.stop()

    /**
     * Every SDK instance uses account acc1 and, by default, the running server's URL and pin.
     */
    private fun sdk(baseUrl: String = server.baseUrl, pin: String = server.pin) =
        HydraAPI.createInstance(app, TestHost.builder(app, "acc1", baseUrl, pin).build())

    /** A row as an earlier run of the SDK left it queued. */
    private fun queue(cuid: String, name: String, at: Int) =
        runBlocking { dao.insertEvent(UserEvent(UUID.randomUUID().toString(), "", cuid, "BE", name, "{}", "${start + at}")) }

    /**
     * Returns the names of the first 100 queued rows, in the DAO's order.
     */
    private fun queued() = runBlocking { dao.getFirstEvents(100) }.map { it.eventName }

    /**
     * runBlocking returns only after the behavioural queue flush has finished, including any retry
     * it waits for.
     */
    private fun flush(api: HydraAPI) = runBlocking { api.coreState.eventManager!!.flushQueueAsync(app, EventType.EVENT_BEHAVIORAL) }

    /**
     * Flattens every received batch's events array into event names, in arrival order.
     */
    private fun sent() = server.received.flatMap { b -> (0 until b.getJSONArray("events").length()).map { b.getJSONArray("events").getJSONObject(it).getString("name") } }

    /**
     * Polls every 50 ms for up to 20 s and fails with the current sent and queued lists, so a
     * stuck delivery shows where it stopped.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out; sent ${sent()}, queued ${queued()}" }
            Thread.sleep(50)
        }
    }

    /**
     * The rows c2, c3 and c2 go out as three separate batches, because a batch holds one cuid and
     * the interleaved c3 row keeps the two c2 rows apart.
     */
    @Test
    fun queuedEventsAreDeliveredInBatchesOfOneCuid() {
        queue("c2", "open", 1)
        queue("c3", "view", 2)
        queue("c2", "buy", 3)
        val api = sdk()
        api.sendDeviceEvent("c1", "Asha", "Rao", "asha@example.com", "9000000000", mapOf("tier" to "gold"))
        waitFor { sent().size == 4 && queued().isEmpty() }
        api.trackEvent("order", mapOf("amount" to 250))
        waitFor { sent().size == 5 && queued().isEmpty() }

        assertEquals(listOf("open", "view", "buy", "user_signin", "order"), sent())
        assertEquals(listOf("c2", "c3", "c2", "c1", "c1"), server.received.map { it.getString("cuid") })
        // Only the sign-in batch carries system_data.
        assertEquals(listOf(false, false, false, true, false), server.received.map { it.has("system_data") })
        assertEquals(app.packageName, server.received[3].getJSONObject("system_data").getString("bundle_identifier"))
        // All five batches share one client connection and one issued token.
        assertEquals(1, server.clients.size)
        assertEquals(1, server.tokensIssued.get())
    }

    @Test
    fun itemErrorsRemoveTheirRows() {
        // A row with an empty name fails on its own, and that row is removed along with the
        // delivered one, so nothing is left queued.
        queue("c1", "", 1)
        queue("c1", "open", 2)
        flush(sdk())
        assertEquals(listOf("open"), sent())
        assertEquals(emptyList<String>(), queued())
    }

    @Test
    fun unauthorizedClearsTheTokenAndTheRetryGetsANewOne() {
        val api = sdk()
        queue("c1", "open", 1)
        flush(api)
        // After this, the server answers the next request with 401, so the SDK must drop its token
        // and fetch a second one on the retry.
        server.forgetTokens()
        queue("c1", "buy", 2)
        flush(api) // the retry after the 401 waits 5 s
        assertEquals(listOf("open", "buy"), sent())
        assertEquals(emptyList<String>(), queued())
        assertEquals(2, server.tokensIssued.get())
        // The new token is fetched over the same single client connection.
        assertEquals(1, server.clients.size)
    }

    @Test
    fun clientErrorDeletesThatRequestsRowsAndServerErrorRetries() {
        val api = sdk()
        queue("c1", "open", 1)
        queue("c2", "buy", 2)
        // A 400 deletes the rows of the failed request (c1's open) without delivering them, while
        // c2's row, sent in its own batch, stays queued.
        server.failNextEvents(400)
        flush(api)
        assertEquals(listOf("buy"), queued())
        assertEquals(emptyList<String>(), sent())
        server.failNextEvents(503)
        flush(api) // the retry after the 503 waits 5 s
        assertEquals(listOf("buy"), sent())
        assertEquals(emptyList<String>(), queued())
    }

    @Test
    fun ioFailureKeepsTheRowsAndTheRetryDelayGrows() {
        // The stopped server's URL gives an address that refuses connections.
        val down = CrmServer().let { it.stop(); it.baseUrl }
        val api = sdk(down)
        queue("c1", "open", 1)
        // The retry delay starts at 1 before any failure.
        assertEquals(1L, api.coreState.networkManager!!.getRetryDelay())
        val delays = (1..5).map {
            // The send fails at once and the flush then waits for its scheduled retry; the timeout cancels that.
            assertNull(runBlocking { withTimeoutOrNull(1_500) { api.coreState.eventManager!!.flushQueueSync(app, EventType.EVENT_BEHAVIORAL) } })
            assertEquals(listOf("open"), queued())
            api.coreState.networkManager!!.getRetryDelay()
        }
        // Each failure raises the delay through 5 s, 10 s, 30 s and 2 min, where it stays, and the
        // row is never dropped.
        assertEquals(listOf(5_000L, 10_000L, 30_000L, 120_000L, 120_000L), delays)
    }

    @Test
    fun noNetworkKeepsEverythingQueued() {
        val api = sdk()
        // Without a network, no request is made and the row stays queued.
        TestHost.dropNetwork(app)
        queue("c1", "open", 1)
        flush(api)
        assertEquals(listOf("open"), queued())
        assertEquals(0, server.clients.size)
    }

    @Test
    fun pinMismatchClearsTheQueue() {
        // With a pin other than server.pin, the flush empties the queue and the server records no
        // client.
        val api = sdk(pin = "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=")
        queue("c1", "open", 1)
        flush(api)
        assertEquals(emptyList<String>(), queued())
        assertEquals(0, server.clients.size)
    }
}
