/*
 * Builds a FunctionClassDescriptor for each FunctionKind and checks the functions its
 * FunctionClassScope declares. The Function and SuspendFunction kinds each get a single invoke,
 * suspend only for the latter and owned by the descriptor. KFunction and KSuspendFunction get
 * none.
 */
package functions

import kotlin.reflect.jvm.internal.impl.storage.LockBasedStorageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class FunctionClassScopeTest {

    /**
     * Pairs the descriptor with its scope's declared functions, so tests can check ownership.
     * NO_LOCKS means the storage manager does no locking.
     */
    private fun invokes(kind: FunctionKind) = FunctionClassDescriptor(kind).let { it to FunctionClassScope(LockBasedStorageManager.NO_LOCKS, it).computeDeclaredFunctions() }

    @Test
    fun functionAndSuspendFunctionGetOneInvoke() {
        for ((kind, suspend) in listOf(FunctionKind.Function to false, FunctionKind.SuspendFunction to true)) {
            val (descriptor, functions) = invokes(kind)
            assertEquals(1, functions.size)
            assertEquals("invoke", functions[0].name)
            assertEquals(suspend, functions[0].isSuspend)
            assertSame(descriptor, functions[0].containingDeclaration)
        }
    }

    @Test
    fun otherKindsGetNone() {
        assertTrue(invokes(FunctionKind.KFunction).second.isEmpty())
        assertTrue(invokes(FunctionKind.KSuspendFunction).second.isEmpty())
    }
}
