package com.welrovio.common.presentation

import android.widget.Button
import cat.ereza.customactivityoncrash.provider.CaocInitProvider
import com.welrovio.cloakme.R
import com.welrovio.cloakme.presentation.StartingActivity
import com.welrovio.cloakme.testing.ExitTrap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CrashActivityTest {
    @Test
    fun aCrashShowsTheCrashScreenWhoseButtonsRestartOrClose() {
        val app = RuntimeEnvironment.getApplication()
        // The provider replaces the JVM-wide default handler; restored in finally for later tests.
        val jvmHandler = Thread.getDefaultUncaughtExceptionHandler()
        try {
            // The crash handler comes with the library's provider, as the process start installs it
            Robolectric.setupContentProvider(CaocInitProvider::class.java, "${app.packageName}.customactivityoncrashinitprovider")
            val crash = Thread { throw IllegalStateException("crash") }
            // The handler starts the crash screen, then exits; the refused exit ends the crash
            // thread, so join returns.
            assertEquals(listOf(10), ExitTrap.run { crash.start(); crash.join() })
            val shown = shadowOf(app).nextStartedActivity
            assertEquals(CrashActivity::class.java.name, shown.component!!.className)

            // Built with the intent the handler sent, so it holds the crash's details.
            val screen = Robolectric.buildActivity(CrashActivity::class.java, shown).setup().get()
            assertEquals(listOf(10), ExitTrap.run { screen.findViewById<Button>(R.id.crash_restart).performClick() })
            assertTrue(screen.isFinishing)
            // Restart starts StartingActivity before exiting.
            assertEquals(StartingActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

            // A new screen, as the first one is finishing.
            val again = Robolectric.buildActivity(CrashActivity::class.java, shown).setup().get()
            assertEquals(listOf(10), ExitTrap.run { again.findViewById<Button>(R.id.crash_close).performClick() })
            assertTrue(again.isFinishing)
            // Close starts no activity.
            assertNull(shadowOf(again).nextStartedActivity)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(jvmHandler)
        }
    }
}
