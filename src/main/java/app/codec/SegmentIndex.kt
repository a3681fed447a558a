// SegmentedByteString, its directory and its segments are internal to Okio.
@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_RECEIVER_TYPE")

package app.codec

import okio.SegmentedByteString

/**
 * Binary search in [startIndex, endIndex): the index of [value],
 * or -(insertion point) - 1 when it is absent.
 */
fun IntArray.binarySearchRange(value: Int, startIndex: Int, endIndex: Int): Int {
    var low = startIndex
    var high = endIndex - 1
    while (low <= high) {
        // ushr keeps the midpoint right even when low + high overflows Int.
        val mid = (low + high) ushr 1
        val midVal = this[mid]
        when {
            midVal < value -> low = mid + 1
            midVal > value -> high = mid - 1
            else -> return mid
        }
    }
    return -(low + 1)
}

/** Position of pos + 1 in directory, or its insertion point when it is not there. */
fun SegmentedByteString.segmentIndexOf(pos: Int): Int {
    val ends = this.directory
    val idx = ends.binarySearchRange(pos + 1, 0, this.segments.size)
    // With the segment ends ascending, this is the first index whose entry exceeds pos: ends
    // [3, 7] with pos 3 give 1.
    return if (idx >= 0) idx else idx.inv()
}
