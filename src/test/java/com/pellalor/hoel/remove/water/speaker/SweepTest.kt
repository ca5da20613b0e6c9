/*
 * Runs the speaker-cleaning sweep end to end under Robolectric. start() presses Start on the ready
 * screen and returns the service intent the app sent. runService() runs PlaySoundService from that
 * intent and waits for SweepPlayer to leave UNDEFINED, after which the tests read the navigation
 * destination. SweepPlayer's state, progress and stop flag are shared by the sweep thread and the
 * UI, and runService sets progress before pressing Stop to pick a branch. The last two tests call
 * SweepPlayer directly.
 */
package com.pellalor.hoel.remove.water.speaker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.view.View
import android.widget.ProgressBar
import androidx.navigation.NavController
import androidx.navigation.Navigation
import app.audio.SweepPlayer
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.pellalor.hoel.speaker.cleaner.remove.water.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import speaker.ui.RequestType
import sweep.SweepStatus
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class SweepTest {
    private lateinit var activity: Activity
    private lateinit var nav: NavController
    /**
     * The prefix of the service's extra names; the tests append BUFFER_SIZE and REQUEST_TYPE.
     */
    private val extra = "com.example.soundapp.remove.water.speaker.PlaySoundService.EXTRA_"

    @Before
    fun newInstall() = AppHost.newInstall()

    /** A new install: the consent choice, then Start on the ready screen; the intent the app sent. */
    private fun start(): Intent {
        // Only the first call launches the app and answers consent; later calls press Start again
        // on the same activity.
        if (!::activity.isInitialized) {
            activity = AppHost.launch().get()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.consent_personalized_ads_button).performClick()
            AppHost.idle()
            nav = Navigation.findNavController(activity, R.id.nav_host_fragment)
        }
        activity.findViewById<View>(R.id.start_button).performClick()
        AppHost.idle()
        return shadowOf(activity).nextStartedService
    }

    /** Runs the service from the app's intent as Android would; presses Stop at [stopAt] per mille. */
    private fun runService(intent: Intent, stopAt: Int? = null): PlaySoundService {
        // Built from the app's own intent, so the service reads the extras that start() checked.
        val controller = Robolectric.buildService(PlaySoundService::class.java, intent).create()
        controller.startCommand(0, 1)
        // Set after startCommand, whose idle could deliver a level the sweep thread posted.
        stopAt?.let { SweepPlayer.progress.value = it }
        // Stop is pressed repeatedly for 300 ms (300_000_000 ns) so that a press lands while the
        // sweep runs.
        val end = System.nanoTime() + 300_000_000
        if (stopAt != null) while (System.nanoTime() < end) activity.findViewById<View>(R.id.stop_button).performClick()
        // Waits up to 501 rounds of 10 ms for the sweep to end; once it has ended, the remaining
        // rounds pass without sleeping.
        for (i in 0..500) if (SweepPlayer.state.value == SweepStatus.UNDEFINED) { Thread.sleep(10); AppHost.idle() }
        // A long idle delivers the final status to the screen, which picks the destination.
        AppHost.idle(1000)
        return controller.get()
    }

    @Test
    fun startWarnsAndSendsTheForegroundServiceIntent() {
        val audio = RuntimeEnvironment.getApplication()
            .getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Volume 0 and wired headphones should each trigger a warning, hence at least two toasts,
        // with the headphone warning last.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
        shadowOf(audio).setOutputDevices(listOf(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build()))
        val intent = start()
        assertEquals(PlaySoundService::class.java.name, intent.component?.className)
        assertEquals(256, intent.getIntExtra(extra + "BUFFER_SIZE", 0))
        assertEquals(RequestType.SPEAKERCLEANER, intent.getSerializableExtra(extra + "REQUEST_TYPE"))
        assertEquals(R.id.navigation_running, nav.currentDestination?.id)
        val toasts = ShadowToast.shownToastCount()
        assertTrue(toasts >= 2)
        assertEquals(activity.getString(R.string.toast_unplug_headphones), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sweepPlaysInTheForegroundToTheEndThenTheFinishedScreen() {
        val service = runService(start())
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("com.example.soundapp.remove.water.speaker.NOTIF_CHANNEL_ID", notification.channelId)
        assertEquals(SweepStatus.COMPLETED, SweepPlayer.state.value)
        assertEquals(1000, SweepPlayer.progress.value)
        // After COMPLETED at 1000, the service has stopped itself.
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertEquals(R.id.navigation_finished, nav.currentDestination?.id)
    }

    @Test
    fun sweepEndingUnderTheConsentDialogStillLeadsToTheFinishedScreen() {
        val intent = start()
        (activity as MainActivity).resetConsent()
        AppHost.idle()
        assertEquals(R.id.navigation_consent_dialog, nav.currentDestination?.id)
        runService(intent)
        assertEquals(R.id.navigation_finished, nav.currentDestination?.id)
    }

    @Test
    fun stopBelowHalfGoesBackToReadyAndPastHalfShowsTheAdFirst() {
        // Stopping at 300 of 1000, under half, goes straight back to ready.
        runService(start(), stopAt = 300)
        assertEquals(SweepStatus.ABORTED, SweepPlayer.state.value)
        assertEquals(R.id.navigation_ready, nav.currentDestination?.id)

        val intent = start()
        // Shows that the progress bar follows SweepPlayer.progress: 700 reads as 700.
        SweepPlayer.progress.value = 700
        AppHost.idle()
        assertEquals(700, activity.findViewById<ProgressBar>(R.id.progress_bar).progress)
        val loads = InterstitialAd.loadAdUnitIdsForTest.size
        // Stopping at 600, past half, shows the preloaded ad first.
        runService(intent, stopAt = 600)
        assertEquals(SweepStatus.ABORTED, SweepPlayer.state.value)
        assertTrue("the preloaded ad was shown and the next one asked for", InterstitialAd.loadAdUnitIdsForTest.size > loads)
        assertEquals(R.id.navigation_ready, nav.currentDestination?.id)
    }

    @Test
    fun sweepRisesInFrequencyWithinRangeAndEndsAt1000() {
        val rate = 44100
        val total = SweepPlayer.totalFrames(rate)
        val chunk = ShortArray(512)
        fun crossings(frame: Long): Int {
            assertEquals(512, SweepPlayer.fillChunk(chunk, frame, rate))
            // Counts sign changes in one 512-frame chunk; more crossings mean a higher frequency.
            return (1 until chunk.size).count { (chunk[it - 1] < 0) != (chunk[it] < 0) }
        }
        val counts = listOf(0L, total / 2, total - 512).map { crossings(it) }
        assertTrue(counts.toString(), counts[0] < counts[1] && counts[1] < counts[2])
        // chunk still holds the last full chunk, whose peaks pass 16000 in both directions.
        assertTrue(chunk.maxOf { it.toInt() } in 16000..Short.MAX_VALUE && chunk.minOf { it.toInt() } < -16000)
        // Only 100 frames remain, so only 100 are written.
        assertEquals(100, SweepPlayer.fillChunk(chunk, total - 100, rate))
        // Progress is 999 one frame before the end and 1000 only at the end.
        assertEquals(999, SweepPlayer.progressAt(total - 1, total))
        assertEquals(1000, SweepPlayer.progressAt(total, total))
    }

    @Test
    fun playClearsAnEarlierStopAndAbortsOnANewOne() {
        // A stop left set before play must be cleared, or this run would abort at once.
        SweepPlayer.stopRequested = true
        thread { SweepPlayer.play(256) }.join()
        AppHost.idle()
        assertEquals(SweepStatus.COMPLETED, SweepPlayer.state.value)
        SweepPlayer.progress.value = 0
        val sweep = thread { SweepPlayer.play(256) }
        // The flag is set until the thread exits, so a stop lands after play has cleared it.
        while (sweep.isAlive) SweepPlayer.stopRequested = true
        AppHost.idle()
        assertEquals(SweepStatus.ABORTED, SweepPlayer.state.value)
        assertTrue(SweepPlayer.progress.value < 1000)
    }
}
