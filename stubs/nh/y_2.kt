// Stand-in for the reflection library's function descriptor (name, suspend flag, containing class).
package nh

class y_2(val name: String, val isSuspend: Boolean, val containingDeclaration: Any)
