/*
 * Supplies the declared functions of a FunctionClassDescriptor based on its functionKind. Function
 * and SuspendFunction each get one member from FunctionTypeFactory.create, with the flag true only
 * for the suspend kind. Any other kind gets an empty list.
 */
package functions

import kotlin.reflect.jvm.internal.impl.storage.StorageManager
import nh.y_2
import xi.e_2

class FunctionClassScope(
    storageManager: StorageManager,
    containingClass: FunctionClassDescriptor
) : e_2(storageManager, containingClass) {
    override fun computeDeclaredFunctions(): List<y_2> {
        when ((containingClass as FunctionClassDescriptor).functionKind) {
            FunctionKind.Function -> {
                return listOf(
                    FunctionTypeFactory.create(containingClass as FunctionClassDescriptor, false)
                )
            }
            FunctionKind.SuspendFunction -> {
                return listOf(
                    FunctionTypeFactory.create(containingClass as FunctionClassDescriptor, true)
                )
            }
            else -> return emptyList()
        }
    }
}
