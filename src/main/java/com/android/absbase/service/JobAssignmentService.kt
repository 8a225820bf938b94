/*
 * Runs registered periodic tasks from an IntentService and re-arms an RTC alarm on every run. The
 * companion's start() launches the service once and registers a receiver for user-present; that
 * receiver and the alarm broadcast both restart the service. Each onHandleIntent resets the alarm
 * to the shortest task interval. Then, if the screen is on and that interval has passed since the
 * time stored in preferences, it records the new time and runs each task whose shouldRun() returns
 * true.
 */
package com.android.absbase.service

import android.app.AlarmManager
import android.app.IntentService
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.PowerManager
import com.android.absbase.AppContext
import com.android.absbase.helper.log.DebugLog
import com.android.absbase.utils.PrefStore
import java.util.concurrent.CopyOnWriteArrayList

class JobAssignmentService : IntentService {

  constructor() : super(JobAssignmentService::class.java.simpleName)

  constructor(name: String) : super(name)

  final override fun onHandleIntent(intent: Intent?) {
    // alarmOperation() builds an equal PendingIntent each time, so this cancel finds the pending
    // alarm and the new one replaces it rather than stacking.
    cancelAlarm()

    val alarmManager = AppContext.getContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
    val operation = alarmOperation()
    try {
      alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + minInterval, operation)
    } catch (e: Exception) {
      DebugLog.printStackTrace(e)
    }

    val powerManager = AppContext.getContext().getSystemService(Context.POWER_SERVICE) as PowerManager
    // With the screen off, the fresh alarm is cancelled too. The next run then waits for a
    // user-present broadcast or another startService call.
    if (!powerManager.isScreenOn()) {
      cancelAlarm()
    } else {
      val lastRunTime = PrefStore.getDefaultStore().getLong(lastRunKey, 0L)
      // Example: with a 60000 ms shortest interval and a stored time 45000 ms ago, nothing runs.
      // On a first run the default of 0 makes the check pass.
      if (System.currentTimeMillis() - lastRunTime >= minInterval) {
        val now = System.currentTimeMillis()
        // The time is stored before the tasks run, so a task that throws still counts as a
        // completed run.
        PrefStore.getDefaultStore().putLong(lastRunKey, now)

        for (task in tasks) {
          if (task.shouldRun()) {
            task.run()
          }
        }
      }
    }
  }

  class SchelduleJobReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      val action = intent.getAction()
      val serviceIntent = Intent(context, JobAssignmentService::class.java)
      if (action == Intent.ACTION_USER_PRESENT) {
        try {
          context.startService(serviceIntent)
        } catch (e: Exception) {
        }

      } else if (action == JobAssignmentService.alarmAction) {
        try {
          context.startService(serviceIntent)
        } catch (e: Exception) {
        }

      }
    }
  }

  interface JobAssignmentTask {
    val interval: Long
    fun shouldRun(): Boolean
    fun run()
  }

  companion object JobScheduler {
    private val lastRunKey = "LAST_ASSIGNMENT_RUN_TIME"
    private var alarmAction = "com.android.absbase.schedulejbo.action"

    /**
     * Guards start() so the service launch and receiver registration happen once per process.
     */
    private var initialized = false

    private val tasks = CopyOnWriteArrayList<JobAssignmentTask>()

    fun addTask(task: JobAssignmentTask) {
      // Duplicates are judged by equals. The copy-on-write list lets onHandleIntent iterate while
      // tasks are being added.
      if (!tasks.contains(task)) {
        tasks.add(task)
      }
    }

    fun start(context: Context) {
      if (!initialized) {
        val intent = Intent(context, JobAssignmentService::class.java)
        try {
          context.startService(intent)
        } catch (e: Exception) {
        }
        // ACTION_USER_PRESENT reaches only receivers registered at run time on Android 8+.
        context.applicationContext.registerReceiver(SchelduleJobReceiver(), IntentFilter(Intent.ACTION_USER_PRESENT))

        initialized = true
      }
    }

    // The alarm's broadcast names its receiver, so the manifest receiver gets it on Android 8+.
    private fun alarmOperation(): PendingIntent {
      val events = Intent(alarmAction).setClass(AppContext.getContext(), SchelduleJobReceiver::class.java)
      return PendingIntent.getBroadcast(AppContext.getContext(), 0, events, PendingIntent.FLAG_IMMUTABLE)
    }

    private val minInterval: Long
      get() {
        // Capped at five minutes; longer task intervals never lengthen it. Example: intervals of
        // 120000 and 600000 give 120000, and no tasks give 300000.
        var minInterval = 5 * 60 * 1000L
        for (task in tasks) {
          minInterval = Math.min(task.interval, minInterval)
        }
        return minInterval
      }

    fun cancelAlarm() {
      val operation = alarmOperation()
      val alarmManager = AppContext.getContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
      try {
        alarmManager.cancel(operation)
      } catch (e: Exception) {
        DebugLog.printStackTrace(e)
      }
    }
  }
}
