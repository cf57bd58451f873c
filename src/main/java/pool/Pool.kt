/*
 * An acquire and release contract; acquire may give null, and release returns a Boolean.
 */
package pool

interface Pool<T> {
    fun acquire(): T?

    fun release(instance: T): Boolean
}
