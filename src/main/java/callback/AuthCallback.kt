package callback

/**
 * Called once a token has been obtained.
 */
interface AuthCallback {
    suspend fun onSuccess()
}
