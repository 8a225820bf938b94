package com.android.absbase.utils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object HashUtils {

    @JvmStatic
    fun md5(input: String) = input.toByteArray().digestToHex("MD5")

    private val HEX_DIGITS = charArrayOf(
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    )

    /**
     * Digest the byte array and convert to hexadecimal string
     *
     * @receiver        target byte input
     * @param algorithm digest algorithm
     * @return null if input is empty or digest operation exception occurs
     */
    @JvmStatic
    private fun ByteArray?.digestToHex(algorithm: String): String? {
        // Null or empty input returns null without hashing, so md5("") is null.
        return if (this != null && isNotEmpty()) {
            try {
                val digest = MessageDigest.getInstance(algorithm)
                digest.update(this)
                digest.digest()?.takeIf { it.isNotEmpty() }?.let {
                    val chars = CharArray(it.size * 2)
                    it.forEachIndexed { index, b ->
                        // hexdump
                        chars[index * 2 + 1] = HEX_DIGITS[b.toInt() and 0xf]
                        // The mask after shr drops sign extension: byte -1 shifted by 4 is -1, and
                        // masked it becomes 15, 'f'.
                        chars[index * 2] = HEX_DIGITS[b.toInt() shr 4 and 0x0f]
                    }
                    return String(chars)
                }
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
                return null
            }
        } else
            null
    }

    /**
     * Polynomial for the reflected (LSB-first) CRC-64 lookup table.
     */
    private var POLYNOMIAL = -7661587058870466123L

    private const val ALL_BITS = -1L

    private val CRC_TABLE = LongArray(256)

    init {
        POLYNOMIAL = -7661587058870466123L
        // Entry i is byte value i run through eight LSB-first steps. Each step shifts right by one
        // and xors POLYNOMIAL when the low bit was 1.
        for (i in 0..255) {
            var crc = i.toLong()
            for (j in 0..7) {
                crc = (crc ushr 1) xor if (crc.toInt() and 1 != 0) POLYNOMIAL else 0
            }
            CRC_TABLE[i] = crc
        }
    }
}
