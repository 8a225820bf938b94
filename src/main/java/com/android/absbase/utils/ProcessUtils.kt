/*
 * Finds the name of the current process and caches it for the life of the process. getProcessName
 * uses double-checked locking on the volatile cache, so concurrent first calls read the name only
 * once. The cached result, including the "unknow" fallback, is never refreshed. isMainProcess
 * compares that name with the application's configured process name.
 */
package com.android.absbase.utils

import android.app.ActivityManager
import android.content.Context
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object ProcessUtils {
    private var defaultProcessName = "unknow"
    @Volatile
    private var cachedProcessName: String? = null

    @JvmStatic
    fun getProcessName(context: Context): String {
        cachedProcessName?.let {
            return it
        }
        synchronized(ProcessUtils::class.java) {
            cachedProcessName?.let {
                return it
            }
            val processName = readProcessName(context)
            cachedProcessName = processName
            return processName
        }
    }

    fun isMainProcess(context: Context): Boolean{
        val processName = getProcessName(context)

        // A process declared with a separate android:process name does not match and returns
        // false.
        return processName.equals(context.applicationInfo.processName)
    }

    private fun readProcessName(context: Context): String {
        val pid = android.os.Process.myPid()
        var processName: String?
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningApps = manager.runningAppProcesses
        // The first source is ActivityManager's list of running processes, matched by pid.
        if (runningApps?.isNotEmpty() == true) {
            val iterator = runningApps.iterator()
            while (iterator.hasNext()) {
                val appProcess = iterator.next()
                if (appProcess != null && appProcess.pid == pid) {
                    processName = appProcess.processName
                    return processName
                }
            }
        }

        val id = android.os.Process.myPid()

        var shellReader: BufferedReader? = null
        var p: Process? = null
        try {
            // The fallback runs ps for this pid, skips the header line and takes the last
            // whitespace-separated column of the next line. For example, "u0_a5 1234 ... app.name"
            // gives "app.name". Fewer than two lines, or any throwable, yields the default name.
            p = Runtime.getRuntime().exec("ps $id")
            shellReader = BufferedReader(InputStreamReader(p.inputStream))
            // the first line of the ps output is the column header
            val header = shellReader.readLine()
            if (header != null) {
                val readLine = shellReader.readLine()
                if (readLine != null) {
                    val split = readLine.split("\\s+".toRegex()).toTypedArray()
                    processName = split[split.size - 1]
                    return processName
                }
            }
            return defaultProcessName
        } catch (exception: Throwable) {
            exception.printStackTrace()
        } finally {
            try {
                shellReader?.close()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }

            if (p != null) {
                p.destroy()
            }
        }
        return defaultProcessName
    }
}
