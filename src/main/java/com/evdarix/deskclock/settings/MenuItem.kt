package com.evdarix.deskclock.settings

/** An entry of the main screen's drop-down menu; labelRes -1 means an icon without a label. */
data class MenuItem(val id: Int, val iconRes: Int, val labelRes: Int)
