/*
 * Builds an Activity instance directly around a host context, attaching that context as its base,
 * and forwards startActivity calls to the host; create() supplies the context from AppContext.
 */
package com.android.absbase.ui.activity

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.android.absbase.AppContext

class Splash2Activity(context: Context): Activity() {
    companion object Factory {
        fun create(): Splash2Activity {
            return Splash2Activity(AppContext.getContext())
        }
    }

    private val mHostContext: Context = context

    init {
        attachBaseContext(context)
    }

    override fun startActivity(intent: Intent, options: Bundle?) {
        // Starting an activity from an Application context requires FLAG_ACTIVITY_NEW_TASK, so it
        // is added only in that case.
        if(mHostContext is Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mHostContext.startActivity(intent, options)
        } else mHostContext.startActivity(intent, options)
    }
}
