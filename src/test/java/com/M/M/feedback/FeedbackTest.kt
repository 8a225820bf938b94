/*
 * Checks that FeedbackHelper.sendFeedback starts an ACTION_SENDTO mail intent. The intent must be
 * addressed to the feedbackEmail that was set, carry a subject built from appName, and have a body
 * that names the package. Robolectric records the started activity instead of launching it.
 */
package com.M.M.feedback

import android.app.Application
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {

    @Test
    fun feedbackComposesAnEmailWithTheDeviceDetails() {
        val app: Application = RuntimeEnvironment.getApplication()
        // as the menu's feedback item sets it up
        FeedbackHelper.appName = "Desk Clock"
        FeedbackHelper.feedbackEmail = "feedback@mail.example"
        FeedbackHelper.sendFeedback(app)

        // Pops the first intent started on the application, or null if none was started.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, intent.action)
        assertEquals("mailto:feedback@mail.example", intent.dataString)
        assertEquals("Feedback for Desk Clock", intent.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Package Name: com.evdarix.deskclock"))
    }
}
