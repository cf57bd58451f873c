/*
 * Chooses the content type and body per Endpoint: encrypted endpoints send octet-stream bodies
 * encrypted with KeyProvider's key, the others send plain JSON.
 */
package app.auth

import Encryptor
import util.KeyProvider

internal fun Endpoint.getContentType(): String {
    return if (encrypt) "application/octet-stream" else "application/json"
}

internal fun Endpoint.encodeBody(body: String): String {
    return if (encrypt) Encryptor.encrypt(body, KeyProvider.getKey()) else body
}
