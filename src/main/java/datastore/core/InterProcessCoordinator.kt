/*
 * A contract for a version counter, locking and change notifications; tryLock tells its block
 * whether the lock was taken.
 */
package datastore.core

import kotlinx.coroutines.flow.Flow

internal interface InterProcessCoordinator {
    suspend fun getVersion(): Int

    suspend fun incrementAndGetVersion(): Int

    suspend fun <T> tryLock(block: suspend (locked: Boolean) -> T): T

    suspend fun <T> lock(block: suspend () -> T): T

    fun updateNotifications(): Flow<Unit>
}
