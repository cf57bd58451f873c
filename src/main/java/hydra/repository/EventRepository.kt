package hydra.repository

import android.content.Context
import com.telverix.hydra.android.sdk.database.db.HydraRoomDB
import database.entity.ClientSecret
import database.entity.UserEvent
import event.Event
import event.EventType

/**
 * Thin wrapper over the Room DAOs. Every call suspends and runs against the database passed in.
 */
class EventRepository(
    private val database: HydraRoomDB
) : BaseRepository() {

    suspend fun clearEvents() = database.userEventDao().deleteAll()
    suspend fun clearClientSecrets() = database.clientSecretDao().deleteAll()
    suspend fun deleteEvent(eventId: String) = database.userEventDao().deleteById(eventId)
    suspend fun getEvents(limit: Int) = database.userEventDao().getEvents(limit)
    suspend fun getClientSecret(accountId: String) = database.clientSecretDao().getByAccountId(accountId)
    suspend fun getUserEvents(requestId: String) = database.userEventDao().getByRequestId(requestId)
    suspend fun insertClientSecret(clientSecret: ClientSecret) = database.clientSecretDao().insert(clientSecret)
    suspend fun insertUserEvent(userEvent: UserEvent) = database.userEventDao().insert(userEvent)

    /**
     * Only event types 1 to 6 are stored, and any other type is dropped without a log. Attributes
     * are persisted as their toString() text.
     */
    suspend fun saveEvent(context: Context, event: Event, eventType: EventType) {
        when (eventType.type) {
            1, 2, 3, 4, 5, 6 -> {
                insertUserEvent(
                    UserEvent(
                        event.eventId,
                        "",
                        event.cuid,
                        event.category,
                        event.name,
                        event.attributes.toString(),
                        event.createdAt
                    )
                )
            }
        }
    }

    suspend fun deleteUserEvent(requestId: String, eventId: String) = database.userEventDao().deleteByRequest(requestId, eventId)
}
