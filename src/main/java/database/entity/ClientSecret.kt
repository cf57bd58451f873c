package database.entity

/**
 * One row of the ClientSecret table, keyed by account id.
 */
data class ClientSecret(val accountId: String, val clientId: String, val clientSecret: String)
