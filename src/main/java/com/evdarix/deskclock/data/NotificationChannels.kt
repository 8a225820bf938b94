/*
 * Hands out notification channel ids by tag, registering each channel with the system at most once
 * per process and caching the id in memory. On Android O and later a channel named after the tag
 * is created with high importance, lights and a badge; below O only the id is produced and cached.
 */
package com.evdarix.deskclock.data

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.O
import com.android.absbase.AppContext

object NotificationChannels {
    private val channelIds = LinkedHashMap<String, String>()

    /**
     * A cache hit returns the stored id without touching the NotificationManager.
     */
    fun getChannelId(tag: String): String {
        return channelIds[tag] ?: createChannel(tag)
    }

    // Drops any cached channel for the tag and registers a fresh one.
    private fun createChannel(tag: String): String {
        channelIds.remove(tag)?.let {
            if (SDK_INT >= O) {
                try {
                    (AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE)
                            as NotificationManager).deleteNotificationChannel(it)
                } catch (e: Exception) {
                }
            }
        }

        // The id is derived from the tag, so tag alarm always yields nid-alarm and a re-created
        // channel reuses the same id.
        val channelid = "nid-$tag"
        if (SDK_INT >= O) {
            try {
                val channel = NotificationChannel(channelid, tag, NotificationManager.IMPORTANCE_HIGH)
                channel.enableLights(true)
                channel.lightColor = 0xFF00FF00.toInt()
                channel.setShowBadge(true)
                (AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE)
                        as NotificationManager).createNotificationChannel(channel)
            } catch (e: Exception) {
            }
        }
        // The id is cached even when channel creation threw, since the exception is swallowed
        // above.
        channelIds.put(tag, channelid)
        return channelid
    }
}
