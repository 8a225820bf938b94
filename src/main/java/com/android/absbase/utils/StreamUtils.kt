/*
 * Reads an entire InputStream into a byte array by copying it, in buffer-sized reads, into a
 * ByteArrayOutputStream.
 */
package com.android.absbase.utils

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object StreamUtils {

    @JvmStatic
    @Throws(IOException::class)
    private fun copy(input: InputStream, output: OutputStream): Int {
        // The buffer is 4096 bytes, or larger when available() reports more.
        val bufferSize = Math.max(1024 * 4, input.available())
        val buffer = ByteArray(bufferSize)
        var total = 0
        var n = input.read(buffer)
        // read returns -1 only at end of stream.
        while (n != -1) {
            output.write(buffer, 0, n)
            total += n
            n = input.read(buffer)
        }
        return total
    }

    @JvmStatic
    @Throws(IOException::class)
    fun readAllBytes(input: InputStream): ByteArray {
        val output = ByteArrayOutputStream()
        // The input is not closed here.
        copy(input, output)
        return output.toByteArray()
    }
}
