package app.storage

import com.telverix.hydra.android.sdk.database.db.HydraRoomDB
import database.entity.ClientSecret
import database.entity.UserEvent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserEventDaoTest {

    private fun event(id: String, createdAt: String) = UserEvent(id, "", "c1", "BE", "open", "{}", createdAt)

    @Test
    fun eventsAndSecretsRoundTrip() = runBlocking {
        val db = HydraRoomDB.getInstance(RuntimeEnvironment.getApplication())
        val events = db.getEventDao()
        events.insertEvent(event("e2", "2024-01-02"))
        events.insertEvent(event("e1", "2024-01-01"))
        assertEquals(listOf("e1", "e2"), events.getFirstEvents(10).map { it.eventId })

        events.updateRequestId("r1", "e2")
        assertEquals(listOf(event("e2", "2024-01-02").copy(requestId = "r1")), events.getEventsByRequestId("r1"))
        events.deleteEvent("e2")
        assertEquals(listOf("e1"), events.getFirstEvents(10).map { it.eventId })
        assertEquals(emptyList<UserEvent>(), events.getEventsByRequestId("r1"))

        val secrets = db.getProfileDao()
        secrets.insertClientSecret(ClientSecret("acc", "id", "secret"))
        assertEquals(ClientSecret("acc", "id", "secret"), secrets.getClientSecret("acc"))
        secrets.deleteAll()
        assertNull(secrets.getClientSecret("acc"))
        db.close()
    }
}
