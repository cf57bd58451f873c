/*
 * Checks that ArrayMapImpl stores values under int keys, does not count a repeated put twice,
 * returns null for absent keys, and lists its values in ascending key order.
 */
package collections

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ArrayMapImplTest {

    @Test
    fun growsPast20SlotsAndIteratesInKeyOrder() {
        val map = ArrayMapImpl<String>()
        map[25] = "c"
        map[3] = "a"
        map[10] = "b"
        map[3] = "a"
        assertEquals(3, map.size())
        assertEquals("c", map[25])
        assertNull(map[100])
        map[500] = "d"
        assertEquals(listOf("a", "b", "c", "d"), map.toList())
    }
}
