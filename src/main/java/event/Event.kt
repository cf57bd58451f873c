package event

import org.json.JSONObject

/**
 * Represents an individual event
 */
data class Event(
    val cuid: String,
    val category: String,
    val name: String,
    val event_id: String,
    val created_at: String,
    val attributes: JSONObject
)
