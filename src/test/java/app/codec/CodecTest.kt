/*
 * Checks internal helpers, reached through the INVISIBLE_REFERENCE suppression: the indexOfUtf8
 * mapping, hex digits, SegmentedByteString segment lookup and writing a ByteString slice into a
 * Buffer.
 */
@file:Suppress("INVISIBLE_REFERENCE")

package app.codec

import okio.Buffer
import okio.ByteString.Companion.toByteString
import okio.SegmentedByteString
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class CodecTest {
    @Test
    fun codec() {
        val bytes = "aé€😀x".toByteArray()
        // The expected values match UTF-16 chars: a, é, € and 😀 take five, because 😀 is a
        // surrogate pair, and 99 is past the end, so it gives the full length 6.
        assertEquals(5, indexOfUtf8(bytes, 4))
        assertEquals(3, indexOfUtf8(bytes, 3))
        assertEquals(6, indexOfUtf8(bytes, 99))
        assertEquals(-1, indexOfUtf8(byteArrayOf(0x61, 0x80.toByte(), 0x61), 2))
        assertEquals(11, 'B'.hexValue())
        assertThrows(IllegalArgumentException::class.java) { 'g'.hexValue() }

        val s = SegmentedByteString(arrayOf(ByteArray(3), ByteArray(4)), intArrayOf(3, 7))
        assertEquals(listOf(0, 0, 1, 1), listOf(0, 2, 3, 6).map { s.segmentIndexOf(it) })

        val buffer = Buffer()
        "hello".toByteArray().toByteString().writeSegmentTo(buffer, 1, 3)
        "xyz".toByteArray().toByteString().writeSegmentTo(buffer, 0, 1)
        assertArrayEquals("ellx".toByteArray(), buffer.readByteArray())
    }
}
