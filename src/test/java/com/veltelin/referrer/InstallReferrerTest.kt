/*
 * Runs the install-referrer path on Robolectric. A fake Play Store package and a bound referrer
 * service hand a referrer string to InstallReferrer.connect. ReferrerTracker must then turn it
 * into a source and a type, store them so a fresh tracker reads them back, pass the source to
 * RemoteConfigManager and drop the client. The other tests cover a failed bind and the mapping
 * from referrer keys to source and type.
 */
package com.veltelin.referrer

import android.content.ComponentName
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.Looper
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import com.ixsavo.config.RemoteConfigManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InstallReferrerTest {

    @Test
    fun referrerFromThePlayStoreIsStoredAndReadBack() {
        val app = RuntimeEnvironment.getApplication()
        // com.android.vending is the Play Store's package name; registering it below with a
        // matching service entry lets the package manager resolve the service the client binds to.
        val store = "com.android.vending"
        val service = ComponentName(store, "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = store
            versionCode = 80837300
            applicationInfo = ApplicationInfo().apply { packageName = store }
            services = arrayOf(ServiceInfo().apply {
                packageName = store
                name = service.className
            })
        })
        // Any bindService call for this component now connects to this binder, whose c override
        // answers with the referrer string and an install-begin time.
        shadowOf(app).setComponentNameAndServiceForBindService(service,
            object : IGetInstallReferrerService.Stub() {
                override fun c(request: Bundle) = Bundle().apply {
                    putString("install_referrer", "utm_source=testsrc&utm_medium=cpc")
                    putLong("install_begin_timestamp_seconds", 1700000000L)
                }
            })

        InstallReferrer.connect(app)
        // Binding and its callbacks are posted to the main looper, so the looper must run before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("testsrc", ReferrerTracker.instance.source)
        // cpc is not organic, so the type is 99, not the 0 that organic gives in the third test.
        assertEquals(99, ReferrerTracker.instance.type)
        assertEquals("testsrc", RemoteConfigManager.utmSource)
        assertNull(InstallReferrer.referrerClient)
        // A new process reads the saved source back
        val fresh = newTracker()
        assertEquals("testsrc", fresh.source)
        assertEquals(99, fresh.type)
    }

    @Test
    fun withoutThePlayStoreTheSourceStays() {
        ReferrerTracker.instance.handleReferrer("utm_source=before", true)
        // Robolectric gives each test a fresh application, so no store package is installed here
        // and nothing answers the bind.
        InstallReferrer.connect(RuntimeEnvironment.getApplication())
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(InstallReferrer.referrerClient)
        assertEquals("before", newTracker().source)
    }

    @Test
    fun sourceAndTypeFollowTheReferrerKeys() {
        val tracker = newTracker()
        tracker.handleReferrer("utm_source=google-play&utm_medium=organic", true)
        assertEquals("google-play" to 0, tracker.source to tracker.type)
        tracker.handleReferrer("campaignid=12", true)
        assertEquals("adwords_cid" to 2, tracker.source to tracker.type)
        tracker.handleReferrer("gclid=1&pid=x", true)
        assertEquals("unknownbu" to 99, tracker.source to tracker.type)
        tracker.handleReferrer("agency=acme", true)
        assertEquals("acme" to 99, tracker.source to tracker.type)
        tracker.handleReferrer("foo=bar", true)
        assertEquals("unknown" to -1, tracker.source to tracker.type)
        // A stored source is kept unless replaced
        tracker.handleReferrer("utm_source=other", false)
        assertEquals("unknown" to -1, tracker.source to tracker.type)
    }

    /**
     * The constructor is private, so reflection builds a second tracker that can only know what
     * earlier ones stored.
     */
    private fun newTracker(): ReferrerTracker =
        ReferrerTracker::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
}
