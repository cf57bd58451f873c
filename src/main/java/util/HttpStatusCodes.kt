/*
 * Turns a status code into a code and reason-phrase pair, using a fixed table of phrases.
 */
package util

object HttpStatusCodes {
    private val messages = mapOf(
        200 to "OK", 201 to "Created", 400 to "Bad Request", 401 to "Unauthorized", 403 to "Forbidden",
        404 to "Not Found", 429 to "Too Many Requests", 500 to "Internal Server Error", 503 to "Service Unavailable",
    )

    data class HttpStatusCode(val code: Int, val message: String) {
        // Any code from 200 to 299 counts as success, listed or not.
        fun isSuccessful(): Boolean = code in 200..299

        companion object {
            val Unauthorized = HttpStatusCode(401, "Unauthorized")
        }
    }

    /**
     * Unlisted codes get a generated message; for example, 418 becomes "HTTP 418".
     */
    fun fromCode(code: Int): HttpStatusCode = HttpStatusCode(code, messages[code] ?: "HTTP $code")
}
