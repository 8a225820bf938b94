/*
 * Shows a short toast with the given text by posting its creation through DelayedTask with zero
 * delay, using the application context.
 */
package com.android.absbase.utils

import android.content.Context
import android.widget.Toast
import com.android.absbase.AppContext

object ToastHelper {

    @JvmStatic
    fun showToast(text: String) {
        val context: Context = AppContext.getContext()
        // Mode 1: a toast needs the main thread's looper.
        DelayedTask.TaskFactory.post(Runnable {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
        }, 0L, 1)
    }

}
