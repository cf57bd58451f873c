/*
 * Lists the server paths used, each marked with whether its request body is encrypted.
 */
package app.auth

internal enum class Endpoint(val endPoint: String, val encrypt: Boolean) {
    OAUTH("oauth/token", true),
    EVENTS("mapp/events", false),
    CLIENT_CREDENTIALS("oauth/authorize", true)
}
