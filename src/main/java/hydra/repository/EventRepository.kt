/*
 * Wraps the Room database's event and profile DAOs in suspend functions, so callers can store and
 * read queued user events and per-account client secrets without reaching into the DAOs.
 * insertEvent is the typed entry point: it turns an Event into a UserEvent row only for selected
 * event types. Pending rows are read in limited batches and tagged with a request id through
 * markEventSent. They can then be looked up by that id or deleted one at a time.
 */
package hydra.repository

import android.content.Context
import com.telverix.hydra.android.sdk.database.db.HydraRoomDB
import database.entity.ClientSecret
import database.entity.UserEvent
import event.Event
import event.EventType

class EventRepository(
    private val database: HydraRoomDB
) : BaseRepository() {

    suspend fun clearEvents() = database.getEventDao().deleteAll()
    suspend fun clearClientSecrets() = database.getProfileDao().deleteAll()
    suspend fun deleteEvent(eventId: String) = database.getEventDao().deleteEvent(eventId)
    /**
     * The limit goes straight to the DAO and caps how many rows one batch returns.
     */
    suspend fun getPendingEvents(limit: Int) = database.getEventDao().getFirstEvents(limit)
    suspend fun getClientSecret(accountId: String) = database.getProfileDao().getClientSecret(accountId)
    suspend fun getEvents(requestId: String) = database.getEventDao().getEventsByRequestId(requestId)
    suspend fun saveClientSecret(clientSecret: ClientSecret) = database.getProfileDao().insertClientSecret(clientSecret)
    suspend fun insertUserEvent(userEvent: UserEvent) = database.getEventDao().insertEvent(userEvent)

    /**
     * Only the six listed types are stored; any other type reaches the empty else branch and
     * nothing is written. Attributes are saved as their toString() text, not as structured fields.
     */
    suspend fun insertEvent(context: Context, event: Event, eventType: EventType) {
        when (eventType) {
            EventType.EVENT_USER_SIGN_UP, EventType.EVENT_USER_SIGN_IN, EventType.EVENT_USER_UPDATE,
            EventType.EVENT_USER_OUT, EventType.EVENT_BEHAVIORAL, EventType.EVENT_DLR -> {
                insertUserEvent(
                    UserEvent(
                        event.event_id,
                        "",
                        event.cuid,
                        event.category,
                        event.name,
                        event.attributes.toString(),
                        event.created_at
                    )
                )
            }
            else -> {}
        }
    }

    /**
     * Arguments go to updateRequestId in the same order, request id first and event id second.
     */
    suspend fun markEventSent(requestId: String, eventId: String) = database.getEventDao().updateRequestId(requestId, eventId)
}
