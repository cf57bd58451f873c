package entity

import Encryptor
import app.auth.ClientCredentialsResponse
import database.entity.ClientSecret
import util.KeyProvider

/**
 * Stored secrets are decrypted; this gives them back in the encrypted form the server issued.
 */
object ClientSecretMapper {
    fun toResponse(secret: ClientSecret): ClientCredentialsResponse? = try {
        val key = KeyProvider.getKey()
        ClientCredentialsResponse(Encryptor.encrypt(secret.clientId, key), Encryptor.encrypt(secret.clientSecret, key))
    } catch (e: Exception) {
        null
    }
}
