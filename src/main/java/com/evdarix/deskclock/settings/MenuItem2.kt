package com.evdarix.deskclock.settings

/** The drop-down menu entry under the name DeskClock and the menu view use. */
typealias MenuItem2 = MenuItem
