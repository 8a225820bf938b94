/*
 * @JvmField makes both flags plain static fields, so Java reads and writes them directly without
 * accessors.
 */
package com.bumi.ads.core

/**
 * Switches for ad debug logging outside debuggable builds: debugLogEnabled for the IronSource
 * wrapper, AdConfig for the display.io router. Both are off unless set.
 */
class AdDebugFlags {
    companion object {
        @JvmField
        var debugLogEnabled = false
        @JvmField
        var AdConfig = false
    }
}
