/*
 * Subclasses opt in by overriding isNavigationEnabled. The same flag shows the up arrow at
 * onCreate and makes the home press run onBackPressed; otherwise the press goes to the base class.
 */
package com.evdarix.deskclock

import android.os.Bundle
import android.view.MenuItem

/**
 * The app's activities: with navigation enabled the action bar shows the up arrow, which goes
 * back.
 */
open class BaseActivity : com.android.absbase.ui.BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(isNavigationEnabled())
    }

    open fun isNavigationEnabled(): Boolean {
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home && isNavigationEnabled()) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
