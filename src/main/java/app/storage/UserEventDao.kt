/*
 * Storage calls for queued user events: insert, delete one or all, stamp a request id, and read by
 * request id or the first limit.
 */
package app.storage

import database.entity.UserEvent

interface UserEventDao {
    suspend fun deleteAll()
    suspend fun insertEvent(userEvent: UserEvent)
    suspend fun updateRequestId(requestId: String, eventId: String)
    suspend fun deleteEvent(eventId: String)
    suspend fun getEventsByRequestId(requestId: String): List<UserEvent>
    suspend fun getFirstEvents(limit: Int): List<UserEvent>
}
