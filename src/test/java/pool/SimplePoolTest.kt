/*
 * Checks that SimplePool hands back released objects in last-in, first-out order and returns null
 * when empty. It also checks that release returns false once the pool is full, throws
 * IllegalStateException when an object already held is released again, and that a capacity of 0 is
 * rejected with IllegalArgumentException.
 */
package pool

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class SimplePoolTest {

    @Test
    fun acquiresLastReleased() {
        val pool = SimplePool<StringBuilder>(2)
        val first = StringBuilder()
        val second = StringBuilder()
        assertTrue(pool.release(first))
        assertTrue(pool.release(second))
        assertSame(second, pool.acquire())
        assertSame(first, pool.acquire())
        assertNull(pool.acquire())
    }

    @Test
    fun rejectsFullPoolDoubleReleaseAndZeroSize() {
        val pool = SimplePool<StringBuilder>(1)
        val kept = StringBuilder()
        assertTrue(pool.release(kept))
        assertFalse(pool.release(StringBuilder()))
        val doubleRelease = runCatching { pool.release(kept) }.exceptionOrNull()
        assertEquals(IllegalStateException::class.java, doubleRelease?.javaClass)
        val zeroSize = runCatching { SimplePool<StringBuilder>(0) }.exceptionOrNull()
        assertEquals(IllegalArgumentException::class.java, zeroSize?.javaClass)
    }
}
