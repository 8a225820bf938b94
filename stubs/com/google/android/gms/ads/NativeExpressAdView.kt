// Stand-in for com.google.android.gms.ads.NativeExpressAdView of Google Mobile Ads (play-services-ads), not served by Maven Central.
// It loads as the AdView stand-in does: a plain "Ad" placeholder, or a failure when its unit is in AdRequest.failUnits.
package com.google.android.gms.ads

import android.content.Context

class NativeExpressAdView(context: Context) : AdView(context)
