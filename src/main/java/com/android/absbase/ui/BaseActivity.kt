/*
 * Activities it launches get FLAG_ACTIVITY_NO_USER_ACTION added to their intents. Each lifecycle
 * override also takes a snapshot of the application's callback list, but only when the application
 * is a BaseApplication. A handler bound to the main looper routes messages through a callback that
 * consults shouldSkipMessage(). The stack is updated in step with the lifecycle: onStart pushes
 * the class name unless it is already on top, and onStop removes the first matching entry.
 */
package com.android.absbase.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v7.app.AppCompatActivity

/**
 * Base activity that tracks its started and resumed state and records started
 * activities in [BaseApplication.activityStack].
 */
open class BaseActivity : AppCompatActivity() {

  private val mainThread: Thread
  private var resumed: Boolean = false
  private var started: Boolean = false
  /**
   * Returning true from a Handler.Callback stops the handler's own handleMessage. The result comes
   * from shouldSkipMessage() only while the activity isn't finishing; otherwise it is false.
   */
  private val messageCallback = object : Handler.Callback {
    override fun handleMessage(message: Message?): Boolean {
      if (message != null && !isFinishing) {
        return shouldSkipMessage()
      }
      return false
    }
  }

  private var handler: Handler? = null

  init {
    // Both the thread and the handler use the main looper, so handler messages are processed on
    // the main thread whatever thread constructs the activity.
    mainThread = Looper.getMainLooper().thread
    handler = Handler(Looper.getMainLooper(), messageCallback)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    getBaseApplication()?.snapshotCallbacks()
        ?.forEach { it as BaseApplication.ActivityLifecycleCallbacks }
  }

  override fun onResume() {
    super.onResume()
    resumed = true
    getBaseApplication()?.snapshotCallbacks()
        ?.forEach { it as BaseApplication.ActivityLifecycleCallbacks }
  }

  override fun onStart() {
    super.onStart()
    started = true
    getBaseApplication()?.let {
      var lastActivity = ""
      // Compares only with the top entry. Returning to an activity already on top adds nothing,
      // but a class that sits lower in the stack is pushed again.
      if (BaseApplication.activityStack.size > 0) {
        lastActivity = BaseApplication.activityStack[BaseApplication.activityStack.size - 1]
      }
      val className = componentName.className
      if (className != lastActivity) {
        BaseApplication.activityStack.add(className)
      }
      it.snapshotCallbacks()
          ?.forEach { it as BaseApplication.ActivityLifecycleCallbacks }
    }
  }

  override fun onPause() {
    super.onPause()
    resumed = false
    getBaseApplication()?.snapshotCallbacks()
        ?.forEach { it as BaseApplication.ActivityLifecycleCallbacks }
  }

  override fun onStop() {
    super.onStop()
    started = false
    getBaseApplication()?.let {
      // Removes only the first entry with this class name, which may not be the top one when the
      // same class appears twice. The break ends the loop right after the removal, so the list
      // isn't iterated once it has changed.
      for (s in BaseApplication.activityStack) {
        if (s == componentName.className) {
          BaseApplication.activityStack.remove(s)
          break
        }
      }

      it.snapshotCallbacks()
          ?.forEach { it as BaseApplication.ActivityLifecycleCallbacks }

    }
  }

  override fun onDestroy() {
    super.onDestroy()
    getBaseApplication()?.snapshotCallbacks()
        ?.forEach { it as BaseApplication.ActivityLifecycleCallbacks }
  }

  /**
   * Null when the app's Application is not a BaseApplication, which makes every snapshot call in
   * this class a no-op.
   */
  private fun getBaseApplication(): BaseApplication? {
    return application as? BaseApplication
  }

  protected fun shouldSkipMessage(): Boolean {
    return false
  }

  override fun startActivity(intent: Intent?) {
    // This flag tells the platform the launch isn't user-initiated, so this activity doesn't
    // receive onUserLeaveHint for it. A null intent passes through unchanged.
    intent?.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
    super.startActivity(intent)
  }

  override fun startActivityForResult(intent: Intent?, requestCode: Int) {
    intent?.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
    super.startActivityForResult(intent, requestCode)
  }

  override fun onSaveInstanceState(outState: Bundle?) {
    super.onSaveInstanceState(outState)
    getBaseApplication()?.snapshotCallbacks()
        ?.forEach { it as BaseApplication.ActivityLifecycleCallbacks }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    getBaseApplication()?.snapshotCallbacks()
        ?.forEach { it as BaseApplication.ActivityLifecycleCallbacks }
  }

  override fun onUserLeaveHint() {
    super.onUserLeaveHint()
    getBaseApplication()?.snapshotCallbacks()
        ?.forEach { it as BaseApplication.ActivityLifecycleCallbacks }
  }
}
