/*
 * Checks the first launch on a new install. The splash shows 100 ms in and is gone after a further
 * 7 seconds of looper time, and the app then sits on the consent dialog above the ready screen.
 * The test also checks which drawer items show before any consent, that the notification channel
 * exists, and that startup sets SweepPlayer.sampleRate.
 */
package com.pellalor.hoel.remove.water.speaker

import android.app.NotificationManager
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.Navigation
import app.audio.SweepPlayer
import com.google.android.material.navigation.NavigationView
import com.pellalor.hoel.speaker.cleaner.remove.water.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start (README): launches the app from its launcher intent and prints what the screen shows. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Before
    fun newInstall() = AppHost.newInstall()

    @Test
    fun startShowsReadyScreenWithConsentDialog() {
        // Set to zero first, so the last assertion shows that startup wrote a positive rate
        // instead of leaving the default.
        SweepPlayer.sampleRate = 0
        val activity = AppHost.launch(idleMs = 100).get() as AppCompatActivity
        assertNotNull("splash before the ad timeout", activity.findViewById(R.id.splash_screen_bis))
        AppHost.idle(7000)
        println(AppHost.screen(activity))

        assertNull(activity.findViewById(R.id.splash_screen_bis))
        assertNotNull("the toolbar is the action bar", activity.supportActionBar)
        val menu = activity.findViewById<NavigationView>(R.id.drawer_nav_view).menu
        assertTrue(menu.findItem(R.id.nav_share).isVisible && menu.findItem(R.id.nav_remove_ads).isVisible)
        // Change consent stays hidden while no consent choice is stored.
        assertFalse(menu.findItem(R.id.nav_change_consent).isVisible)
        val nav = Navigation.findNavController(activity, R.id.nav_host_fragment)
        // The dialog is the current destination, and ready is the back stack entry below it.
        assertEquals(R.id.navigation_consent_dialog, nav.currentDestination?.id)
        assertEquals(R.id.navigation_ready, nav.previousBackStackEntry?.destination?.id)
        val notifications = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertNotNull(notifications.getNotificationChannel("com.example.soundapp.remove.water.speaker.NOTIF_CHANNEL_ID"))
        assertTrue(SweepPlayer.sampleRate > 0)
    }
}
