/*
 * Stores values in an array indexed directly by integer key, growing it on demand and counting
 * filled slots. set grows through ensureCapacity, get reads with a bounds check, and the iterator
 * walks slots in key order.
 */
package collections

class ArrayMapImpl<T : Any> private constructor(
    private var elements: Array<Any?>,
    private var count: Int
) : ArrayMapBase<T>() {
    
    constructor() : this(arrayOfNulls(20), 0)

    companion object

    // Grows the backing array to double its size, or further if the key needs it
    private fun ensureCapacity(index: Int) {
        val prevLargerThanNeeded = elements.size > index
        if (!prevLargerThanNeeded) {
            // For example, with 20 slots, key 25 gives 40 slots, while key 100 gives 101.
            val newArray = elements.copyOf(maxOf(elements.size * 2, index + 1))
            elements = newArray
        }
    }

    override fun size(): Int {
        return count
    }

    override fun set(key: Int, value: T) {
        ensureCapacity(key)
        // Only filling an empty slot raises count, so overwriting a key keeps the count unchanged.
        if (elements[key] == null) {
            count = size() + 1
        }
        elements[key] = value
    }

    @Suppress("UNCHECKED_CAST")
    override fun get(key: Int): T? {
        // Keys past the end return null instead of throwing.
        return elements.getOrNull(key) as T?
    }

    override fun iterator(): Iterator<T> {
        return object : AbstractIterator<T>() {

            /**
             * Starts before slot 0 because computeNext increments before it checks a slot.
             */
            private var index = -1

            // Skips empty slots
            @Suppress("UNCHECKED_CAST")
            override fun computeNext() {
                do {
                    index++
                } while (index < elements.size && elements[index] == null)
                if (index >= elements.size) done() else setNext(elements[index] as T)
            }
        }
    }
}
