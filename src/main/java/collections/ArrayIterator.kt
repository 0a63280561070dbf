package collections

/**
 * Read-only iterator over a fixed array; the array is not copied, so changes to it show through.
 */
internal class ArrayIterator<T>(private val array: Array<T>) : MutableIterator<T> {
    public override operator fun next(): T {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undo the increment so the index stays at the end of the array.
            index--
            throw NoSuchElementException(e.message)
        }

    }

    public override operator fun hasNext(): Boolean {
        return index < array.size
    }

    public override fun remove() {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

    /**
     * Index of the next element to return, from 0 up to array.size.
     */
    private var index: Int = 0
}
