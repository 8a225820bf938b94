// Stand-in for com.google.android.gms.ads.VideoController of Google Mobile Ads (play-services-ads), not served by Maven Central.
// The placeholder ads carry no video, so the callbacks are kept but never called.
package com.google.android.gms.ads

class VideoController {
    @set:JvmName("setCallbacks")
    var videoLifecycleCallbacks: VideoLifecycleCallbacks? = null
    val aspectRatio = 0f

    fun hasVideoContent(): Boolean = false

    fun setVideoLifecycleCallbacks(callbacks: VideoLifecycleCallbacks?) {
        videoLifecycleCallbacks = callbacks
    }

    abstract class VideoLifecycleCallbacks {
        open fun onVideoStart() {}
        open fun onVideoPlay() {}
        open fun onVideoPause() {}
        open fun onVideoEnd() {}
        open fun onVideoMute(muted: Boolean) {}
    }
}
