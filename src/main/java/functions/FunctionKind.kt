/*
 * Four constants: the plain and suspend forms of Function and of KFunction.
 */
package functions

enum class FunctionKind {
    Function,
    SuspendFunction,
    KFunction,
    KSuspendFunction
}
