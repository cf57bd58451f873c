package crypto

import Encryptor
import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Reverses Encryptor: null for text that is not Base64, too short, or not sealed under the key.
 */
object ResponseDecryptor {
    fun decrypt(encrypted: String, key: String): String? = try {
        val bytes = Base64.decode(encrypted.trim(), Base64.NO_WRAP)
        val cipher = Cipher.getInstance(Encryptor.TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"), GCMParameterSpec(128, bytes, 0, 12))
        String(cipher.doFinal(bytes, 12, bytes.size - 12), Charsets.UTF_8)
    } catch (e: Exception) {
        null
    }

    fun isInvalid(value: String?): Boolean = value.isNullOrBlank()
}
