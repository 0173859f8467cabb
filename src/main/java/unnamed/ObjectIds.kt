package unnamed

import android.os.Bundle

@JvmField
val EMPTY_PROVIDER = Symbol("EMPTY")

@JvmField
val OFFER_SUCCESS = Symbol("OFFER_SUCCESS")

@JvmField
val OFFER_FAILED = Symbol("OFFER_FAILED")

@JvmField
val POLL_FAILED = Symbol("POLL_FAILED")

@JvmField
val NO_DECISION = Symbol("NO_DECISION")

/**
 * Shared empty array returned for empty collections.
 */
@JvmField
val EMPTY_ARRAY = emptyArray<Any?>()

/**
 * Checks if the specified [Bundle] contains the provided [String] key.  If it is not present, an
 * [IllegalArgumentException] is thrown instead.
 *
 * @param key Key to check for validity.
 */
fun Bundle.requireBundleKey(key: String) {
    require(containsKey(key)) { "Bundle must contain $key" }
}

fun Collection<*>.toObjectArray(): Array<Any?> {
    val size = size
    // Empty input returns the shared EMPTY_ARRAY, never a new array.
    if (size == 0) return EMPTY_ARRAY
    val iterator = iterator()
    // size and iteration can disagree if the collection changes meanwhile, so both are checked.
    if (!iterator.hasNext()) return EMPTY_ARRAY
    var result: Array<Any?> = arrayOfNulls(size)
    var index = 0
    while (true) {
        result[index++] = iterator.next()
        if (index >= result.size) {
            if (!iterator.hasNext()) return result
            // more elements than expected -- reallocate while preventing integer overflow
            val newSize = (index * 3 + 1).ushr(1)
            val newCapacity = when {
                newSize > index -> newSize // normal case of growing in 1.5x
                index >= Int.MAX_VALUE - 2 -> throw OutOfMemoryError() // 32-bit overflow
                else -> Int.MAX_VALUE - 2
            }
            result = result.copyOf(newCapacity)
        } else if (!iterator.hasNext()) {
            // When there are fewer elements than size, a copy trimmed to index is returned.
            return result.copyOf(index)
        }
    }
}


fun Collection<*>.toTypedArray(array: Array<Any?>): Array<Any?> {
    val size = size
    if (size == 0) {
        // A null at index 0 marks the end of an empty result.
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    val iterator = iterator()
    if (!iterator.hasNext()) {
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    // The given array is reused only if it fits. Otherwise a new one of its component type is
    // made.
    var result = if (size <= array.size) array else (Array<Any?>::class.java.componentType!! as Class<Array<Any?>>).cast(
        java.lang.reflect.Array.newInstance(array.javaClass.componentType, size)
    )
    var index = 0
    while (true) {
        result[index++] = iterator.next()
        if (index >= result.size) {
            if (!iterator.hasNext()) return result
            // more elements than expected -- reallocate while preventing integer overflow
            val newSize = (index * 3 + 1).ushr(1)
            val newCapacity = when {
                newSize > index -> newSize // normal case of growing in 1.5x
                index >= Int.MAX_VALUE - 2 -> throw OutOfMemoryError() // 32-bit overflow
                else -> Int.MAX_VALUE - 2
            }
            result = result.copyOf(newCapacity)
        } else if (!iterator.hasNext()) {
            if (result !== array) return result.copyOf(index)
            // The passed array is longer than the elements, so a null marks where they end.
            result[index] = null // null-terminate if possible
            return result
        }
    }
}



inline val Any.simpleClassName: String
    @JvmName("getSimpleClassName")
    get() = javaClass.simpleName


val Any.identityHexString: String
    get() = Integer.toHexString(System.identityHashCode(this))

