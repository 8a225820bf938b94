/*
 * Checks that Analytics.logStopwatchEvent forwards an event to the listeners in AppRoot's
 * eventModel as a (category, action, value) triple, with the stopwatch category filled in for the
 * caller. The listener is removed in finally because the model is shared by the whole process. The
 * assertion can run after the removal because delivery happens within the logging call.
 */
package com.evdarix.deskclock.events

import com.evdarix.deskclock.R
import com.evdarix.deskclock.data.AppRoot
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

    @Test
    fun eventReachesTheRegisteredListeners() {
        val events = ArrayList<List<Int>>()
        val listener = EventListener { category, action, value -> events.add(listOf(category, action, value)) }
        AppRoot.getInstance().eventModel.listeners.add(listener)
        try {
            Analytics.logStopwatchEvent(R.string.action_start, 0)
        } finally {
            AppRoot.getInstance().eventModel.listeners.remove(listener)
        }
        assertEquals(listOf(listOf(R.string.category_stopwatch, R.string.action_start, 0)), events)
    }
}
