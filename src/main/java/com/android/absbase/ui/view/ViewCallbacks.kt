package com.android.absbase.ui.view

/** Marks a layout that hosts an ad view. */
interface ViewCallbacks
