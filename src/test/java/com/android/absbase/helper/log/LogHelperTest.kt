/*
 * Drives the file logger end to end: a line is formatted and written into numbered block files
 * under a directory named by the date, and full blocks roll over to the next number while old ones
 * are pruned. Writing happens asynchronously, so every step requests a flush and then polls with
 * waitFor until the expected file state appears.
 */
package com.android.absbase.helper.log

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LogHelperTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Names of every file under dir, sorted, so the comparison does not depend on walk order.
     */
    private fun blocks(dir: File) = dir.walk().filter { it.isFile }.map { it.name }.sorted().toList()

    /**
     * Polls every 50 ms until the condition holds or 10 s (10,000,000,000 ns) pass; it never fails
     * on timeout itself, leaving that to the assertion that follows.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.nanoTime() + 10_000_000_000L
        while (!condition() && System.nanoTime() < deadline) Thread.sleep(50)
    }

    @Test
    fun linesLandInDatedBlockFilesThatRoll() {
        // the file sink's own set-up: two blocks of this process under the log directory
        val dir = folder.root
        // At most 2 blocks are kept; the last argument is seven days in milliseconds, 7 * 24 *
        // 3,600,000 = 604,800,000.
        val logger = FileLogger(RollingFile(dir, 2, "file.tracer.main", ".main.log", 7 * 24 * 3600_000L))
        logger.log(4, "LogHelperTest", "hello file")
        logger.writer.requestFlush()
        waitFor { dir.walk().any { it.isFile && it.length() > 0 } }
        val day = dir.listFiles()!!.single()
        assertTrue(day.name.matches(Regex("\\d{4}-\\d\\d-\\d\\d")))
        // Priority 4 is printed as the letter I, followed by a timestamp to the millisecond, a
        // bracketed non-empty field, the bracketed tag, the message and a newline.
        assertTrue(File(day, "1.main.log").readText()
            .matches(Regex("I/\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[[^]]+]\\[LogHelperTest] hello file\n")))

        // a block past 256 KB is followed by the next one; only the newest two are kept
        val big = "x".repeat(300 * 1024)
        // Each round fills the current block past 256 KB with 300 KB, then writes one short line
        // that must open the next block: replacing the first digit gives "1.main.log" to
        // "2.main.log" and "2.main.log" to "3.main.log".
        for (block in listOf("1.main.log", "2.main.log")) {
            logger.log(4, "LogHelperTest", big)
            logger.writer.requestFlush()
            waitFor { File(day, block).length() > 256 * 1024 }
            logger.log(4, "LogHelperTest", "next")
            logger.writer.requestFlush()
            waitFor { File(day, block.replace(block[0], block[0] + 1)).exists() }
        }
        // With only two blocks kept, "1.main.log" is deleted once "3.main.log" exists.
        waitFor { blocks(dir) == listOf("2.main.log", "3.main.log") }
        assertEquals(listOf("2.main.log", "3.main.log"), blocks(dir))

        // a closed logger writes nothing more
        logger.closed = true
        logger.log(4, "LogHelperTest", "after close")
        logger.writer.requestFlush()
        // There is no new file state to poll for, so a fixed pause gives the writer time to act
        // before checking that no file holds the line.
        Thread.sleep(200)
        assertTrue(day.listFiles()!!.none { it.readText().contains("after close") })
    }
}
