/*
 * Checks that ChunkBuffer.writeTo lets an IOException from its destination reach the caller: one
 * buffered line is written to an OutputStreamWriter that is already closed, and the test passes
 * only if that exception is thrown.
 */
package com.android.absbase.utils

import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter

class ChunkBufferTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test(expected = IOException::class)
    fun writeToAClosedStreamReachesTheCaller() {
        val chunks = ChunkBuffer()
        chunks.buffer!!.add("a line\n")
        val writer = OutputStreamWriter(FileOutputStream(folder.newFile()))
        writer.close()
        chunks.writeTo(writer, CharArray(16))
    }
}
