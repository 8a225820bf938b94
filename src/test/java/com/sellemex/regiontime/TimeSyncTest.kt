package com.sellemex.regiontime

import android.os.Looper
import android.provider.Settings
import com.M.M.feedback.AppIdentity
import com.android.absbase.AppContext
import java.net.InetAddress
import java.net.ServerSocket
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TimeSyncTest {
    private val hiddenUrls = TimeSync.timeServerUrls
    private var server: ServerSocket? = null

    @Before
    fun manualTime() {
        Settings.Global.putInt(AppContext.getContext().contentResolver, Settings.Global.AUTO_TIME, 0)
    }

    @After
    fun tearDown() {
        TimeSync.timeServerUrls = hiddenUrls
        server?.close()
    }

    @Test
    fun deviceTimeIsTrustedWhenTheTimeServerAgrees() {
        TimeSync.timeServerUrls = arrayOf(serve("Date: ${httpDate(System.currentTimeMillis())}\r\n"))
        TimeMonitor.start()
        awaitSync()
        assertEquals(3, TimeSync.syncStatus)
        assertTrue(TimeSync.timeTrusted)
    }

    @Test
    fun deviceTimeIsNotTrustedWhenTheTimeServerDisagrees() {
        TimeSync.timeServerUrls = arrayOf(serve("Date: ${httpDate(System.currentTimeMillis() + 7200000L)}\r\n"))
        TimeMonitor.start()
        awaitSync()
        assertEquals(3, TimeSync.syncStatus)
        assertFalse(TimeSync.timeTrusted)
    }

    @Test
    fun hiddenTimeServersFailQuietly() {
        TimeMonitor.start()
        awaitSync()
        assertEquals(2, TimeSync.syncStatus)
        assertTrue(TimeSync.timeTrusted)
    }

    @Test
    fun automaticTimeIsTrustedWithoutAsking() {
        Settings.Global.putInt(AppContext.getContext().contentResolver, Settings.Global.AUTO_TIME, 1)
        TimeMonitor.start()
        assertEquals(3, TimeSync.syncStatus)
        assertTrue(TimeSync.timeTrusted)
    }

    @Test
    fun detectedRegionIsTheAppsRegion() {
        val hidden = RegionDetector.fallbackApi
        RegionDetector.fallbackApi = serve(body = "{\"countryCode\":\"DE\",\"query\":\"192.0.2.1\"}")
        try {
            RegionDetector.start()
            val deadline = System.currentTimeMillis() + 10000
            while (RegionDetector.country.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
            assertEquals("DE", AppIdentity.getIdentifier())
        } finally {
            RegionDetector.fallbackApi = hidden
            RegionDetector::class.java.getDeclaredField("country").apply { isAccessible = true }.set(null, "")
        }
    }

    private fun awaitSync() {
        // The background task is handed on through the main looper
        shadowOf(Looper.getMainLooper()).idle()
        val deadline = System.currentTimeMillis() + 10000
        while (TimeSync.syncStatus == 1 && System.currentTimeMillis() < deadline) Thread.sleep(20)
    }

    /** A loopback server that answers every request with the given header lines and body. */
    private fun serve(headers: String = "", body: String = ""): String {
        val socket = ServerSocket(0, 5, InetAddress.getLoopbackAddress())
        server = socket
        thread(isDaemon = true) {
            while (!socket.isClosed) {
                try {
                    socket.accept().use { client ->
                        val reader = client.getInputStream().bufferedReader()
                        while (!reader.readLine().isNullOrEmpty()) Unit
                        client.getOutputStream().write(("HTTP/1.1 200 OK\r\n${headers}Connection: close\r\n" +
                                "Content-Length: ${body.length}\r\n\r\n$body").toByteArray())
                    }
                } catch (e: Exception) {
                }
            }
        }
        return "http://127.0.0.1:${socket.localPort}/"
    }

    private fun httpDate(millis: Long): String =
        SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }.format(Date(millis))
}
