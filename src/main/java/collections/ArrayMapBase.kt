/*
 * An abstract Iterable keyed by Int, with size, indexed set and a get whose result may be null.
 */
package collections

abstract class ArrayMapBase<T> : Iterable<T> {
    abstract fun size(): Int

    abstract operator fun set(key: Int, value: T)

    abstract operator fun get(key: Int): T?
}
