// ByteString.data is internal to Okio.
@file:Suppress("INVISIBLE_REFERENCE")

package app.codec

import okio.Buffer
import okio.ByteString

/**
 * Returns the number of UTF-16 chars that come before the code point at [targetIndex],
 * or -1 if a malformed sequence or a disallowed code point is met first.
 */
fun indexOfUtf8(bytes: ByteArray, targetIndex: Int): Int {
    // Walk state: byteIndex is the read position, charIndex counts code points already passed and
    // is compared with targetIndex, and codeIndex totals the UTF-16 units of those code points.
    val bytesSize = bytes.size
    var byteIndex = 0
    var codeIndex = 0
    var charIndex = 0

    while (byteIndex < bytesSize) {
        val b0 = bytes[byteIndex].toInt()

        // A non-negative signed byte is a single-byte ASCII code point.
        if (b0 >= 0) {
            // 1byte
            if (charIndex++ == targetIndex) {
                return codeIndex
            }

            // The target test comes before this check, so a control character at targetIndex still
            // returns its offset; only one met earlier gives -1. Newline and carriage return are
            // allowed.
            if ((b0 != '\n'.code && b0 != '\r'.code && (b0 in 0..0x1f || b0 in 0x7f..0x9f)) || b0 == 0xfffd) {
                return -1
            }

            codeIndex += if (b0 < 0x10000) 1 else 2
            byteIndex++

            while (true) {
                // This inner loop takes a run of ASCII bytes without going back to the lead-byte
                // dispatch. It stops at the end of input or at the first negative byte.
                if (byteIndex >= bytesSize) break
                val candidate = bytes[byteIndex].toInt()
                if (candidate < 0) break

                byteIndex++
                if (charIndex++ == targetIndex) {
                    return codeIndex
                }

                val cp = candidate
                if ((cp != '\n'.code && cp != '\r'.code && (cp in 0..0x1f || cp in 0x7f..0x9f)) || cp == 0xfffd) {
                    return -1
                }
                codeIndex += if (cp < 0x10000) 1 else 2
            }
            // The outer loop picks up the negative byte that stopped the run.
            continue
        }

        // b0 < 0  multibyte
        if ((b0 shr 5) == -2) {
            // 2byte
            val h0 = b0
            val h1Index = byteIndex + 1
            // A sequence cut off at the end yields codeIndex only when the broken code point is
            // the target itself. Otherwise the result is -1, the same as for every malformed case
            // below.
            if (bytesSize <= h1Index) {
                return if (charIndex == targetIndex) codeIndex else -1
            }

            val h1 = bytes[h1Index].toInt()
            if ((h1 and 0xc0) != 0x80) {
                return if (charIndex == targetIndex) codeIndex else -1
            }

            val cp = (h1 xor 0xf80) xor (h0 shl 6)
            // Overlong form: a value below 0x80 fits in one byte, so two bytes for it are
            // rejected.
            if (cp < 0x80) {
                return if (charIndex == targetIndex) codeIndex else -1
            }

            if (charIndex++ == targetIndex) {
                return codeIndex
            }

            if ((cp != '\n'.code && cp != '\r'.code && (cp in 0..0x1f || cp in 0x7f..0x9f)) || cp == 0xfffd) {
                return -1
            }

            codeIndex += if (cp < 0x10000) 1 else 2
            byteIndex += 2
        } else if ((b0 shr 4) == -2) {
            // 3byte
            val h0 = b0
            val h1Index = byteIndex + 1
            // Three bytes are needed, so this checks that byteIndex + 2 is in range.
            if (bytesSize <= byteIndex + 2) {
                return if (charIndex == targetIndex) codeIndex else -1
            }

            val h1 = bytes[h1Index].toInt()
            if ((h1 and 0xc0) != 0x80) {
                return if (charIndex == targetIndex) codeIndex else -1
            }

            val h2 = bytes[byteIndex + 2].toInt()
            if ((h2 and 0xc0) != 0x80) {
                return if (charIndex == targetIndex) codeIndex else -1
            }

            val cp = (h2 xor 0xfffe1f80.toInt()) xor (h1 shl 6) xor (h0 shl 12)

            // Overlong three-byte form of a value that two bytes can hold.
            if (cp < 0x800) {
                return if (charIndex == targetIndex) codeIndex else -1
            }

            // Surrogate values are not valid code points when encoded directly.
            if (cp in 0xd800..0xdfff) {
                return if (charIndex == targetIndex) codeIndex else -1
            }

            if (charIndex++ == targetIndex) {
                return codeIndex
            }

            if ((cp != '\n'.code && cp != '\r'.code && (cp in 0..0x1f || cp in 0x7f..0x9f)) || cp == 0xfffd) {
                return -1
            }

            codeIndex += if (cp < 0x10000) 1 else 2
            byteIndex += 3
        } else if ((b0 shr 3) == -2) {
            // 4byte
            val h0 = b0
            val h1Index = byteIndex + 1
            if (bytesSize <= byteIndex + 3) {
                return if (charIndex == targetIndex) codeIndex else -1
            }

            val h1 = bytes[h1Index].toInt()
            if ((h1 and 0xc0) != 0x80) {
                return if (charIndex == targetIndex) codeIndex else -1
            }

            val h2 = bytes[byteIndex + 2].toInt()
            if ((h2 and 0xc0) != 0x80) {
                return if (charIndex == targetIndex) codeIndex else -1
            }

            val h3 = bytes[byteIndex + 3].toInt()
            if ((h3 and 0xc0) != 0x80) {
                return if (charIndex == targetIndex) codeIndex else -1
            }

            val cp = h3 xor 0x381f80 xor (h2 shl 6) xor (h1 shl 12) xor (h0 shl 18)

            // Above U+10FFFF.
            if (cp > Character.MAX_CODE_POINT) {
                return if (charIndex == targetIndex) codeIndex else -1
            }

            if (cp in 0xd800..0xdfff) {
                return if (charIndex == targetIndex) codeIndex else -1
            }

            // Overlong four-byte form of a value that three bytes can hold.
            if (cp < 0x10000) {
                return if (charIndex == targetIndex) codeIndex else -1
            }

            if (charIndex++ == targetIndex) {
                return codeIndex
            }

            if ((cp != '\n'.code && cp != '\r'.code && (cp in 0..0x1f || cp in 0x7f..0x9f)) || cp == 0xfffd) {
                return -1
            }

            // A four-byte code point is at least 0x10000, so it adds 2 UTF-16 units. For 'a', a
            // four-byte emoji and 'b', with targetIndex 2, the result is 1 + 2 = 3.
            codeIndex += if (cp < 0x10000) 1 else 2
            byteIndex += 4
        } else {
            // 1byte replace
            if (charIndex == targetIndex) {
                return codeIndex
            }
            return -1
        }
    }

    // targetIndex was never reached, so the total UTF-16 length is returned. For "ab" with
    // targetIndex 5 the result is 2.
    return codeIndex
}

/**
 * Appends byteCount bytes of this ByteString's backing array, starting at pos, to buffer. pos and
 * byteCount must lie within the data, because nothing here checks them.
 */
fun ByteString.writeSegmentTo(buffer: Buffer, pos: Int, byteCount: Int) {
    buffer.write(this.data, pos, byteCount)
}

/**
 * Either case is accepted: 'B' and 'b' both give 11. Any other char throws.
 */
fun Char.hexValue(): Int {
    return when {
        this in '0'..'9' -> this.code - '0'.code
        this in 'a'..'f' -> this.code - 'a'.code + 10
        this in 'A'..'F' -> this.code - 'A'.code + 10
        else -> throw IllegalArgumentException("Unexpected hex digit: $this")
    }
}

/**
 * Indexed by nibble value and lowercase only, so it inverts hexValue for 0..15.
 */
internal val BUFFER_HEX_DIGITS: CharArray = charArrayOf(
    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
    'a', 'b', 'c', 'd', 'e', 'f'
)
