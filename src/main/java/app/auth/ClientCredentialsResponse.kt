/*
 * Pairs a client ID with its client secret as one immutable value.
 */
package app.auth

data class ClientCredentialsResponse(val clientId: String, val clientSecret: String)
