/*
 * Holds an immutable switch value with a message, compared field by field as a data class.
 */
package com.evdarix.deskclock.function

data class SwitchableState(val value: Int, val message: String)
