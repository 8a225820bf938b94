/*
 * Collects string chunks in a concurrent queue and streams them out to a Writer through a
 * caller-supplied char array. writeTo packs chunk text into that array, writes it whenever it
 * fills, writes any remainder, then flushes. clear empties the queue and resets the size counter
 * to zero.
 */
package com.android.absbase.utils

import java.io.IOException
import java.io.Writer
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger

class ChunkBuffer : Iterable<String> {

    @JvmField
    var buffer: ConcurrentLinkedQueue<String>? = ConcurrentLinkedQueue<String>()

    @JvmField
    var size: AtomicInteger? = AtomicInteger(0)

    override fun iterator() = buffer!!.iterator()

    @Throws(IOException::class)
    fun writeTo(writer: Writer, buf: CharArray?) {
        val bufSize = buf?.size ?: 0
        // A null or zero-length buf writes nothing and does not flush.
        if (bufSize > 0) {
            try {
                var offset = 0
                var availableChars = bufSize
                forEach { chunk ->
                    var chunkPos = 0
                    var chunkCharsToWrite: Int
                    var chunkLength = chunk.length
                    while (chunkLength > 0) {
                        // Copies at most what is left in buf. For example, with bufSize 4 and the
                        // chunk "abcdef", "abcd" fills buf and is written; "ef" then sits at
                        // offset 2 until more text or the final write below.
                        chunkCharsToWrite =
                                if (availableChars > chunkLength) chunkLength else availableChars
                        chunk.toCharArray(buf!!, offset, chunkPos, chunkPos + chunkCharsToWrite)
                        availableChars -= chunkCharsToWrite
                        offset += chunkCharsToWrite
                        chunkPos += chunkCharsToWrite
                        chunkLength -= chunkCharsToWrite
                        if (availableChars == 0) {
                            writer.write(buf!!, 0, bufSize)
                            offset = 0
                            availableChars = bufSize
                        }
                    }
                }
                // Writes only the filled prefix of buf left over from the last partial fill.
                if (offset > 0) {
                    writer.write(buf!!, 0, offset)
                }
                writer.flush()
            } catch (e: Exception) {
                e.printStackTrace()
                // The caller learns that output was lost or partial.
                throw e
            }
        }
    }

    fun clear() {
        buffer!!.clear()
        size!!.set(0)
    }
}
