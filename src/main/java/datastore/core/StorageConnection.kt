/*
 * Reads a value by opening a read scope on the connection, ignoring the scope's Boolean argument.
 */
package datastore.core

internal suspend fun <T: Any> StorageConnection<T>.readData(): T = readScope { api, _ -> api.readData() }

internal interface StorageConnection<T> {
    suspend fun <R> readScope(block: suspend (ReadScope<T>, Boolean) -> R): R
}

internal interface ReadScope<T> {
    suspend fun readData(): T
}
