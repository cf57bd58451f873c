/*
 * Checks that arrayOfNulls, given an array and a size, returns an array of that size holding only
 * nulls, with the given array's component type.
 */
package support.arrays

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ArrayHelpersTest {

    @Test
    fun arrayOfNullsKeepsComponentType() {
        val array: Array<CharSequence> = arrayOfNulls(arrayOf<CharSequence>("x"), 3)
        assertEquals(CharSequence::class.java, array.javaClass.componentType)
        assertEquals(3, array.size)
        assertTrue(array.all { it == null })
    }
}
