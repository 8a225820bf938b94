/*
 * Holds ad unit identifier strings: a template decoded once when the class loads, and two strings
 * formatted from that template.
 */
package com.evdarix.deskclock.ad;

import com.M.M.feedback.Base64Decoder;

public final class AdConstants {
    /**
     * 广告Unit模版ID
     */
    public static final String unitId = Base64Decoder.decode("");

    /**
     * 广告展位格式
     */
    public static final String unitIdFormat = String.format(unitId, "");

    /**
     * Unit模版格式
     */
    public static final String unitIdTemplate = String.format(unitId, "");
}
