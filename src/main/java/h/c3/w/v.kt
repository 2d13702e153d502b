/*
 * Provides the two Collection.toArray shapes, a fresh Object array or one filling a
 * caller-supplied array, through the shared toArrayImpl. toArrayImpl sizes the array from
 * collection.size but trusts the iterator. It grows the array if more elements arrive and trims it
 * if fewer do. The second overload reuses the caller's array when it is large enough. Otherwise it
 * allocates an array with the same component type.
 */
@file:JvmName("v")

package h.c3.w

private val EMPTY_ARRAY = emptyArray<Any?>()
private const val MAX_ARRAY_SIZE = Int.MAX_VALUE - 2

@JvmName("toArray")
fun toArray(collection: Collection<*>): Array<Any?> {
    return toArrayImpl(collection, { EMPTY_ARRAY }, { arrayOfNulls<Any?>(it) }, { result, size -> java.util.Arrays.copyOf(result, size) })
}

private inline fun toArrayImpl(
        collection: Collection<*>,
        empty: () -> Array<Any?>,
        newArray: (size: Int) -> Array<Any?>,
        trimToSize: (array: Array<Any?>, size: Int) -> Array<Any?>
): Array<Any?> {
    val size = collection.size
    if (size == 0) return empty()

    val iterator = collection.iterator()
    if (!iterator.hasNext()) return empty()

    var result = newArray(size)
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            // check if we need to grow array
            if (!iterator.hasNext()) return result // we are done
            // grow array by about 3/2
            var newSize = (i * 3 + 1) ushr 1
            // Example: i = 4 gives (13 ushr 1) = 6. newSize <= i happens only when i * 3 + 1 has
            // wrapped past Int.MAX_VALUE.
            if (newSize <= i) { // overflow
                if (i >= MAX_ARRAY_SIZE) throw OutOfMemoryError()
                newSize = MAX_ARRAY_SIZE
            }
            result = java.util.Arrays.copyOf(result, newSize)
        } else {
            if (!iterator.hasNext()) {
                return trimToSize(result, i)
            }
        }
    }
}

@JvmName("toArray")
fun toArray(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    val result = array!!
    return toArrayImpl(collection, { if (result.isNotEmpty()) result[0] = null; result }, {
        if (it <= result.size)
            result
        else
            java.lang.reflect.Array.newInstance(result.javaClass.componentType, it) as Array<Any?>
    }, { filled, size ->
        if (filled === result) {
            // Marks the end of the copied elements with null in the caller's spare slot, as
            // Collection.toArray(T[]) specifies.
            result[size] = null
            return result
        } else java.util.Arrays.copyOf(filled, size)
    })
}
