// Stand-in for the reflection library's abstract member scope of a class.
package xi

import kotlin.reflect.jvm.internal.impl.storage.StorageManager
import nh.y_2

abstract class e_2(protected val storageManager: StorageManager, protected val containingClass: Any) {
    abstract fun computeDeclaredFunctions(): List<y_2>
}
