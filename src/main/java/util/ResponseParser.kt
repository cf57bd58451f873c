/*
 * Each parser catches every exception, so malformed JSON or a missing required key gives null
 * instead of a throw.
 */
package util

import app.auth.Authorization
import app.auth.ClientCredentialsResponse
import model.EventResponse
import org.json.JSONObject

/**
 * Reads the server's JSON answers; null where the text is not the expected JSON.
 */
object ResponseParser {
    fun parse(response: String): ClientCredentialsResponse? = try {
        val json = JSONObject(response)
        ClientCredentialsResponse(json.getString("client_id"), json.getString("client_secret"))
    } catch (e: Exception) {
        null
    }

    fun parseAuthorization(response: String): Authorization? = try {
        val json = JSONObject(response)
        // access_token and token_type are required, while an absent scope becomes an empty string
        // and an absent expires_in becomes 0.
        Authorization(json.getString("access_token"), json.optString("scope"), json.getString("token_type"), json.optInt("expires_in"))
    } catch (e: Exception) {
        null
    }

    fun parseEventResponse(response: String?): EventResponse? = try {
        // A null response becomes an empty string, which JSONObject rejects, so null input gives
        // null, as does a missing items array.
        val items = JSONObject(response ?: "").getJSONArray("items")
        EventResponse((0 until items.length()).map { i ->
            val item = items.getJSONObject(i)
            val error = item.optJSONObject("error")?.let {
                // An absent error field is null, but a present value of the wrong type throws and
                // fails the whole parse.
                EventResponse.Error(
                    if (it.has("code")) it.getInt("code") else null,
                    if (it.has("message")) it.getString("message") else null,
                    if (it.has("retryable")) it.getBoolean("retryable") else null,
                )
            }
            // An item without an id keeps null, so items may not be matched to events by id.
            EventResponse.Item(if (item.has("id")) item.getString("id") else null, error)
        })
    } catch (e: Exception) {
        null
    }
}
