/*
 * Coordinates work on one data file inside a single process. A mutex serves both lock and tryLock,
 * and an atomic counter supplies the version number. The update-notification flow completes
 * without emitting anything.
 */
package datastore.core

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class SingleProcessCoordinator(private val filePath: String) : InterProcessCoordinator {
    private val mutex = Mutex()
    private val counter = AtomicInt(0)
    // Empty flow: emits no update notifications
    private val notifications = flow<Unit> {

    }

    override suspend fun getVersion(): Int = counter.get()

    override suspend fun incrementAndGetVersion(): Int = counter.incrementAndGet()

    override suspend fun <T> tryLock(block: suspend (locked: Boolean) -> T): T {
        // The block runs whether or not the mutex was free. It must check the flag it receives,
        // and the mutex is unlocked afterwards only if this call acquired it.
        val lockObtained = mutex.tryLock()
        try {
            return block(lockObtained)
        } finally {
            if (lockObtained) {
                mutex.unlock()
            }
        }
    }

    override suspend fun <T> lock(block: suspend () -> T): T {
        mutex.withLock {
            return block()
        }
    }

    override fun updateNotifications(): Flow<Unit> = notifications
}
