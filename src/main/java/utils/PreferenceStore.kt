/*
 * Wraps one private SharedPreferences file. initialize must run before any other call, because
 * every accessor reads the lateinit field and throws until it is set.
 */
package utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The SDK's key-value store, one SharedPreferences file for the process.
 */
object PreferenceStore {
    private lateinit var preferences: SharedPreferences

    fun initialize(context: Context) {
        preferences = context.applicationContext.getSharedPreferences("hydra_preferences", Context.MODE_PRIVATE)
    }

    fun getString(key: String, defaultValue: String): String = preferences.getString(key, defaultValue) ?: defaultValue

    /**
     * apply writes in the background, so a later read in the same process sees the value at once
     * while the write to disk may lag.
     */
    fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun contains(key: String): Boolean = preferences.contains(key)
}
