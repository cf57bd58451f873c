package database.entity

/**
 * One row of the UserEvent table, keyed by event id. An empty requestId means not yet sent.
 */
data class UserEvent(
    val eventId: String,
    val requestId: String,
    val cuid: String,
    val eventCategory: String,
    val eventName: String,
    val eventData: String,
    val createdAt: String
)
