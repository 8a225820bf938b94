/*
 * A single callback that receives each theme event to apply.
 */
package com.evdarix.deskclock.plugin

/**
 * A part that recolours itself when a theme is applied; a null event means the current theme.
 */
interface ThemeListener {
    fun onApplyThemeEvent(event: ApplyThemeEvent?)
}
