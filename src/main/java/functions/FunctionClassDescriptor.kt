/*
 * Holds one FunctionKind, fixed at construction and read-only.
 */
package functions

class FunctionClassDescriptor(val functionKind: FunctionKind)
