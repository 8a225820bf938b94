// Stand-in for com.google.android.gms.ads.formats.NativeContentAdView of Google Mobile Ads (play-services-ads), not served by Maven Central.
// Binds as NativeAdView does.
package com.google.android.gms.ads.formats

import android.content.Context

class NativeContentAdView(context: Context) : NativeAdView(context)
