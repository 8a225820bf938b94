// Stand-in for com.google.android.gms.ads.formats.MediaView of Google Mobile Ads (play-services-ads), not served by Maven Central.
// The placeholder ads have no video; the ad view it is set on gives it the ad's image.
package com.google.android.gms.ads.formats

import android.content.Context
import android.widget.FrameLayout

class MediaView(context: Context) : FrameLayout(context)
