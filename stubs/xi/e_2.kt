// Stand-in for the reflection library's abstract member scope of a class.
package xi

import dj.n_2
import nh.y_2

abstract class e_2(protected val storageManager: n_2, private val containingClass: Any) {
    abstract fun i(): List<y_2>

    fun l(): Any = containingClass
}
