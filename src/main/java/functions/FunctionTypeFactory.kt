package functions

import nh.y_2

object FunctionTypeFactory {
    /**
     * The invoke function of the given function class.
     */
    fun create(descriptor: FunctionClassDescriptor, isSuspend: Boolean): y_2 = y_2("invoke", isSuspend, descriptor)
}
