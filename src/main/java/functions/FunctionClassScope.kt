package functions

import dj.n_2
import nh.y_2
import xi.e_2

class FunctionClassScope(
    storageManager: n_2,
    containingClass: FunctionClassDescriptor
) : e_2(storageManager, containingClass) {
    override fun i(): List<y_2> {
        // Only Function and SuspendFunction kinds get a single created type; every other kind
        // yields an empty list.
        when ((l() as FunctionClassDescriptor).functionKind) {
            FunctionKind.Function -> {
                return listOf(
                    FunctionTypeFactory.create(l() as FunctionClassDescriptor, false)
                )
            }
            FunctionKind.SuspendFunction -> {
                // The flag passed to create is true only here.
                return listOf(
                    FunctionTypeFactory.create(l() as FunctionClassDescriptor, true)
                )
            }
            else -> return emptyList()
        }
    }
}
