/*
 * decode is the identity function: decode("abc") returns "abc".
 */
package com.M.M.feedback

/**
 * Hidden strings pass through here. They are not decoded: each is returned as given.
 */
object Base64Decoder {
    @JvmStatic
    fun decode(s: String): String = s
}
