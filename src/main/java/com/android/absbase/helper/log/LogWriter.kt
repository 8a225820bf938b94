/*
 * Writes formatted log lines into a dated directory using double buffering. Callers append lines
 * to the active ChunkBuffer, and a HandlerThread swaps the buffers and writes the inactive one to
 * the current file under a file lock. Flushes run on a repeating timer every flushInterval, and
 * also early once the active buffer holds bufferSize characters. Each flush reopens the stream
 * through openLogStream, which switches files when config.currentFile gives a different file or
 * the open one is missing or unwritable. Fifteen seconds after construction, dated subdirectories
 * older than keepPeriod are deleted.
 */
package com.android.absbase.helper.log

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.format.Time
import com.android.absbase.utils.ChunkBuffer
import com.android.absbase.utils.StorageUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.nio.channels.FileLock
import java.text.SimpleDateFormat

class LogWriter private constructor(level: LogLevel, private val config: RollingFile) : AbstractLogWriter(level), Handler.Callback {
  internal companion object {
    private const val FLUSH = 1024
  }

  constructor(config: RollingFile) : this(LogLevel.INSTANCE, config)

  /**
   * Guards handleMessage so a flush already in progress is not started a second time.
   */
  @Volatile private var flushing: Boolean = false
  @Volatile private var bufferA: ChunkBuffer = ChunkBuffer()
  @Volatile private var bufferB: ChunkBuffer = ChunkBuffer()
  /**
   * Lines always go into activeBuffer, while inactiveBuffer is the one being written out; the two
   * always hold bufferA and bufferB in some order.
   */
  @Volatile private var activeBuffer: ChunkBuffer = bufferA
  @Volatile private var inactiveBuffer: ChunkBuffer = bufferB
  private var currentStream: FileOutputStream? = null
  private var currentFile: File? = null
  /**
   * Allocated once with bufferSize chars and passed to writeTo on every flush.
   */
  private val charBuffer = CharArray(config.bufferSize)
  private val handlerThread = HandlerThread(config.prefix, config.flushCount)
  private lateinit var handler: Handler

  init {
    openLogStream()
    handlerThread?.start()
    if (handlerThread?.isAlive == true) {
      handler = Handler(handlerThread.looper, this)
    }
    // Starts the periodic flush chain; each FLUSH handled reschedules the next one in its finally
    // block.
    scheduleFlushDelayed()
    handler.postDelayed({
      config.directory?.listFiles(RollingFile.dirFilter)?.forEach {
        val date = RollingFile.parseDate(it)
        // With a keepPeriod of seven days, a directory dated eight days ago is deleted.
        if (System.currentTimeMillis() - date > config.keepPeriod) {
          StorageUtils.deleteRecursively(it)
        }
      }
    }, 15 * 1000L)
  }

  fun requestFlush() {
    // Drops any pending delayed FLUSH, so the immediate one replaces it instead of adding a
    // second.
    if (handler.hasMessages(FLUSH)) {
      handler.removeMessages(FLUSH)
    }
    handler.sendEmptyMessage(FLUSH)
  }

  override fun write(level: Int, thread: Thread?, time: Long, tag: String?, message: String?) {
    // Milliseconds are zero-padded to three digits below: 7 becomes "007" and 45 becomes "045".
    val ms = time % 1000
    val timeInWords = Time()
    timeInWords.set(time)
    val builder = StringBuilder()
    builder.append(LogLevel.toLetter(level)).append('/').append(timeInWords.format("%Y-%m-%d %H:%M:%S")).append('.')
    when {
      ms < 10 -> builder.append("00")
      ms < 100 -> builder.append('0')
    }
    builder.append(ms).append(' ').append('[')
    if (thread == null) {
      builder.append("N/A")
    } else {
      builder.append(thread.name)
    }
    builder.append(']').append('[').append(tag).append(']').append(' ').append(message).append('\n')
    val line = builder.toString()
    // Added under the lock the flush swaps buffers with, so a line never lands in the buffer
    // being written out and cleared.
    synchronized(this) {
      val active = activeBuffer
      val length = line.length
      active.buffer!!.add(line)
      active.size!!.addAndGet(length)
    }
    // The size counts characters of queued lines; reaching bufferSize triggers an early flush
    // instead of waiting for the timer.
    if (activeBuffer.size!!.get() >= config.bufferSize) {
      requestFlush()
    }
  }

  override fun handleMessage(msg: Message): Boolean {
    when (msg.what) {
      FLUSH -> {
        try {
          // Runs only on handlerThread itself, where Thread.currentThread() is that HandlerThread
          // object.
          if (Thread.currentThread() == handlerThread && !flushing) {
            flushing = true
            var lock: FileLock? = null
            // Swap buffers so new lines keep going into one while the other is written out.
            synchronized(this) {
              if (activeBuffer === bufferA) {
                activeBuffer = bufferB
                inactiveBuffer = bufferA
              } else {
                activeBuffer = bufferA
                inactiveBuffer = bufferB
              }
            }
            try {
              // Reopening on every flush lets output roll over to a new file when the date
              // directory or current file changes.
              val stream = openLogStream()
              if (stream != null) {
                // Takes an exclusive lock on the file for the write; it is released in finally.
                lock = stream.channel.lock()
                val writer = OutputStreamWriter(stream)
                inactiveBuffer.writeTo(writer, charBuffer)
              }
            } catch (e: Exception) {

            } finally {
              if (lock != null) {
                try {
                  lock.release()
                } catch (e2: Exception) {
                }
              }
              // The buffer is cleared even when opening or writing failed, so those lines are
              // dropped.
              inactiveBuffer.clear()
            }
            flushing = false
          }
        } catch (all: Throwable) {
          // no-op
        } finally {
          // Always reschedules, which keeps the timer running after a failed or skipped flush.
          scheduleFlushDelayed()
        }
      }
    }
    return true
  }

  private fun scheduleFlushDelayed() {
    handler.sendEmptyMessageDelayed(FLUSH, config.flushInterval)
  }

  private fun openLogStream(): FileOutputStream? {
    val currentTime = System.currentTimeMillis()
    val dateDirName = SimpleDateFormat("yyyy-MM-dd").format(currentTime)
    val dir = File(config.directory, dateDirName)
    dir.mkdirs()

    val file = config.currentFile(dir)
    val currentFile = currentFile
    // Switches when the open file has vanished or become unwritable, or when config returns a
    // non-null file that differs from the open one.
    if ((currentFile != null && (!currentFile.exists() || !currentFile.canWrite())) || file != null && file != currentFile) {
      this.currentFile = file
      try {
        currentStream?.flush()
        currentStream?.close()
      } catch (e: Exception) {
        e.printStackTrace()
      }

      try {
        // Opens in append mode, so reopening the same file keeps its earlier contents.
        currentStream = FileOutputStream(this.currentFile!!, true)
      } catch (e: IOException) {
        return null
      }

    }
    return currentStream
  }
}
