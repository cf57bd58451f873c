/*
 * Storage calls for client secrets: insert, wipe all, and a nullable lookup by account id.
 */
package app.storage

import database.entity.ClientSecret

interface ClientSecretDao {
    suspend fun insertClientSecret(clientSecret: ClientSecret)
    suspend fun deleteAll()
    suspend fun getClientSecret(accountID: String): ClientSecret?
}
