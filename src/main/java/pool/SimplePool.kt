/*
 * Keeps up to maxPoolSize released objects in a fixed array used as a stack. release pushes at
 * size and acquire pops the last slot, so the most recently released object is handed out first.
 */
package pool

open class SimplePool<T : Any>(maxPoolSize: Int) : Pool<T> {
    private val pool: Array<Any?>
    private var size: Int = 0

    init {
        require(maxPoolSize > 0) { "The max pool size must be > 0" }
        pool = arrayOfNulls(maxPoolSize)
    }

    private fun contains(element: T): Boolean {
        for (i in 0 until size) {
            if (pool[i] === element) {
                return true
            }
        }
        return false
    }

    override fun release(instance: T): Boolean {
        // Identity check over the filled slots, so releasing the same object twice throws
        // IllegalStateException.
        check(!contains(instance)) { "Already in the pool!" }
        // A full pool returns false and does not keep the instance.
        if (size < pool.size) {
            pool[size] = instance
            size++
            return true
        }
        return false
    }

    @Suppress("UNCHECKED_CAST")
    override fun acquire(): T? {
        return if (size > 0) {
            val lastPooledIndex = size - 1
            val instance = pool[lastPooledIndex]

            // Clearing the slot drops the pool's reference to the object it hands out.
            pool[lastPooledIndex] = null
            size--
            instance as T
        } else {
            null
        }
    }
}
