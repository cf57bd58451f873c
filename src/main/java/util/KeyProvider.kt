package util

/**
 * The key shared with the CRM server for the encrypted endpoints' bodies (AES-256, Base64).
 */
object KeyProvider {
    private const val KEY = "e0gZrzBclXxzrcjtSSLA+MgWdO/vcMqqe7srwPTEukU="

    fun getKey(): String = KEY
}
