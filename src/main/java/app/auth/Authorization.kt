/*
 * Holds an access token and its type; the scope and expiry values are private to the class.
 */
package app.auth

data class Authorization(
    val accessToken: String,
    private val scope: String,
    val tokenType: String,
    private val expiresIn: Int
)
