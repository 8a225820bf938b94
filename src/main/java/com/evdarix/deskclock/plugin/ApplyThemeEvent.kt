/*
 * Immutable event value naming the package whose theme should be applied; equal package names
 * compare equal.
 */
package com.evdarix.deskclock.plugin

data class ApplyThemeEvent(val packageName: String)
