/*
 * A thin wrapper over AtomicInteger that exposes only the atomic get and incrementAndGet.
 */
package datastore.core

import java.util.concurrent.atomic.AtomicInteger

internal class AtomicInt(initialValue: Int) {
    private val delegate = AtomicInteger(initialValue)

    fun get(): Int = delegate.get()

    fun incrementAndGet(): Int = delegate.incrementAndGet()
}
