/*
 * Holds the process-wide application Context, set by init or, when absent, fetched lazily from
 * ActivityThread by packageName and versionCode. getContext returns only the stored value, so
 * calling it before init or before either lazy getter throws a NullPointerException. setContext
 * always keeps applicationContext rather than the context passed in.
 */
package com.android.absbase

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import com.android.absbase.utils.ProcessUtils
import java.lang.reflect.InvocationTargetException

@SuppressLint("StaticFieldLeak")
object AppContext {
  private var appContext: Context? = null

  @JvmStatic
  fun getContext(): Context {
    return appContext!!
  }

  @JvmStatic
  fun init(context: Context) {
    setContext(context)
  }

  @JvmStatic
  val packageName: String
    get() {
      ensureContext()
      return appContext!!.packageName
    }

  @JvmStatic
  val isAbsEnabled: Boolean
    get() {
      // Goes through getContext, so it throws if no context has been stored yet.
      return ProcessUtils.isMainProcess(getContext())
    }

  @JvmStatic
  val versionCode: Int
    get() {
      ensureContext()
      try {
        // Any exception here, such as an unknown package name, falls through to return 0.
        val pi = appContext!!.packageManager.getPackageInfo(appContext!!.packageName, PackageManager.GET_ACTIVITIES)
        return pi?.versionCode ?: 0
      } catch (e: java.lang.Exception) {
      }
      return 0
    }

  private fun setContext(context: Context?) {
    appContext = context?.applicationContext
  }

  private fun ensureContext() {
    if (appContext == null) {
      setContext(findCurrentApplication())
    }
  }

  // Reads the running Application from ActivityThread when no context was set yet.
  @SuppressLint("PrivateApi")
  private fun findCurrentApplication(): Context? {
    var application: Application? = null
    try {
      val activityThreadClass = Class.forName("android.app.ActivityThread")
      val activityThread = activityThreadClass
        .getMethod("currentActivityThread")
        .invoke(null as Any?)
      val getApplication = activityThreadClass.getMethod("getApplication")
      // Returns null after any of the caught reflection failures; ensureContext then stores null,
      // and the caller's following !! throws.
      application = getApplication.invoke(activityThread) as Application
    } catch (e: ClassNotFoundException) {
      e.printStackTrace()
    } catch (e: NoSuchMethodException) {
      e.printStackTrace()
    } catch (e: IllegalAccessException) {
      e.printStackTrace()
    } catch (e: IllegalArgumentException) {
      e.printStackTrace()
    } catch (e: InvocationTargetException) {
      e.printStackTrace()
    }

    return application
  }
}
