package storage

import utils.PreferenceStore

/**
 * The push token, kept where the analytics side reads it.
 */
object TokenStore {
    fun getToken(): String = PreferenceStore.getString("PUSH_TOKEN", "")

    fun saveToken(token: String) = PreferenceStore.putString("PUSH_TOKEN", token)
}
