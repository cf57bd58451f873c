package common

import java.util.concurrent.atomic.AtomicLong

/**
 * Time-ordered ids: the current epoch milliseconds, raised past the last id given so that no two
 * are equal.
 */
object RequestIdGenerator {
    private val last = AtomicLong()

    fun generate(): Long = last.updateAndGet { maxOf(it + 1, System.currentTimeMillis()) }
}
