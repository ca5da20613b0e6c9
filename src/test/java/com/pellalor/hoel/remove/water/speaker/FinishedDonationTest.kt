package com.pellalor.hoel.remove.water.speaker

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import app.ads.AdUiState
import app.ads.IapManager
import app.ads.PurchaseListener
import app.ads.PurchaseVerifier
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.pellalor.hoel.speaker.cleaner.remove.water.R
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.IOException
import java.security.KeyPairGenerator
import java.security.Signature

@RunWith(RobolectricTestRunner::class)
class FinishedDonationTest {
    /**
     * A 1024-bit RSA pair is made for each test instance. Its private half signs purchases, and
     * its public half is the key the verifier test accepts. A 1024-bit key gives 128-byte
     * signatures.
     */
    private val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()
    /**
     * The live list of logged analytics event names. The drawer test clears it so it can compare
     * an exact sequence.
     */
    private val events = FirebaseAnalytics.loggedEvents

    /**
     * Signs the UTF-8 bytes of s with SHA1withRSA and returns Base64 with flags 0 (DEFAULT), the
     * form verifyPurchase takes.
     */
    private fun sign(s: String) = Signature.getInstance("SHA1withRSA")
        .run { initSign(keys.private); update(s.toByteArray()); Base64.encodeToString(sign(), 0) }
    /**
     * The JSON differs only in purchaseState, and the signature covers that exact text, so any
     * edit to the text breaks it.
     */
    private fun purchase(state: Int) =
        """{"productId":"premium","purchaseState":$state,"purchaseToken":"t"}""".let { Purchase(it, sign(it)) }
    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

    @Before
    fun newInstall() = AppHost.newInstall()

    /**
     * Makes up to 250 tries, sleeping 20 ms between them (about 5 s in all) before failing.
     * AppHost.idle() lets main-looper posts such as billing answers arrive.
     */
    private fun until(c: () -> Boolean) {
        repeat(250) { if (c()) return; Thread.sleep(20); AppHost.idle() }
        fail("timed out")
    }

    private fun launch() = AppHost.launch().get() as MainActivity
    /**
     * Waits until the third label is no longer the "Donate" placeholder that getPrice gives before
     * details load.
     */
    private fun start() = launch().also { choose(); until { ui(it).donateLabels[2] != "Donate" } }
    private fun choose() {
        // Accepts personalized ads in the latest dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.consent_personalized_ads_button).performClick()
        AppHost.idle()
    }
    private fun ui(a: MainActivity) = ViewModelProvider(a)[AdUiState::class.java]
    private fun nav(a: MainActivity) = Navigation.findNavController(a, R.id.nav_host_fragment)
    private fun at(a: MainActivity) = nav(a).currentDestination!!.id
    private fun go(a: MainActivity, id: Int) { nav(a).navigate(id); AppHost.idle() }
    private fun text(a: MainActivity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun click(a: MainActivity, id: Int) { a.findViewById<View>(id).performClick(); AppHost.idle(100) }
    private fun sku() = BillingClient.launchedFlowsForTest.last().skuDetails.sku

    /** Ad step: the shown interstitial is reloaded on dismissal; then the next screen. */
    private fun adThen(a: MainActivity, button: Int, next: Int, now: () -> Unit = {}) {
        // The ad-load count is taken before the click, so a rise afterwards shows a new
        // interstitial was requested.
        val loads = InterstitialAd.loadAdUnitIdsForTest.size
        // now runs right after the click and before idling, so it sees the state at the moment the
        // ad step began.
        a.findViewById<View>(button).performClick(); now(); AppHost.idle(100)
        assertTrue(InterstitialAd.loadAdUnitIdsForTest.size > loads)
        assertEquals(next, at(a))
    }

    @Test
    fun finishedScreenPlaysMusicThenPremiumOrFinish() {
        val players = mutableListOf<ShadowMediaPlayer>()
        // Every player the app creates is appended here in order: players[0] is the first and
        // last() the current one.
        ShadowMediaPlayer.setCreateListener { _, s -> players += s }
        val c = AppHost.launch()
        var a = c.get() as MainActivity
        choose()
        // Registers a 60000 ms duration for the bundled track's URI so the shadow player can load
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://${a.packageName}/" +
                R.raw.bensound_theelevatorbossanova_short), ShadowMediaPlayer.MediaInfo(60000, 0))
        go(a, R.id.navigation_finished)
        fun check(word: String, state: State) { assertEquals(word, text(a, R.id.play_button)); assertEquals(state, players.last().state) }
        assertEquals("Play music", text(a, R.id.play_button))
        // Each click toggles between Stop music with the player started and Play music with it
        // stopped.
        click(a, R.id.play_button); check("Stop music", State.STARTED)
        click(a, R.id.play_button); check("Play music", State.STOPPED)
        click(a, R.id.play_button); check("Stop music", State.STARTED)
        // The third start used a new player, and the first one was released.
        assertEquals("replaced player released", State.END, players[0].state)
        // Simulates the track ending; the button must go back to Play music without a click.
        players.last().invokeCompletionListener(); AppHost.idle()
        check("Play music", State.PLAYBACK_COMPLETED)
        // Restarts the music so the premium step can check that it stops when the button is
        // pressed.
        click(a, R.id.play_button)
        adThen(a, R.id.premium_button, R.id.navigation_suggesting_donation) { assertEquals(State.STOPPED, players.last().state) }
        go(a, R.id.navigation_finished)
        click(a, R.id.play_button)
        // recreate() rebuilds the activity as a configuration change does; the playing music must
        // be released.
        a = c.recreate().get() as MainActivity; AppHost.idle()
        assertEquals("rotated: music released, button reads play", State.END, players.last().state)
        assertEquals("Play music", text(a, R.id.play_button))
        // Without premium, Finish logs finished_success and opens the donation screen.
        click(a, R.id.finish_button)
        assertTrue("finished_success" in events)
        assertEquals("not premium: donation screen", R.id.navigation_suggesting_donation, at(a))
    }

    @Test
    fun donationScreenShowsPricesLaunchesPurchasePendingAndSkip() {
        val a = start()
        go(a, R.id.navigation_suggesting_donation)
        assertEquals(listOf("€1.99", "€4.99", "€9.99"),
            listOf(R.id.first_amount, R.id.second_amount, R.id.third_amount).map { text(a, it) })
        a.onPurchasePending(); AppHost.idle()
        assertEquals(a.getString(R.string.iap_pending_toast), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.pending_indicator).visibility)
        // With consent unknown, the cancelled flow sends the app back to the consent dialog.
        ConsentInformation.getInstance(a).consentStatus = ConsentStatus.UNKNOWN
        click(a, R.id.second_amount)
        assertEquals("premium_bis", sku())
        assertEquals("canceled: consent request", R.id.navigation_consent_dialog, at(a))
        choose()
        adThen(a, R.id.skip_button, R.id.navigation_ready)
        assertTrue("skip" in events)
    }

    @Test
    fun billingAtStartSkipsUnverifiedPurchasesAndEndsOnDestroy() {
        // Both purchases are signed by the test key, and the assertions expect neither to make the
        // user premium.
        BillingClient.setOwnedPurchasesForTest(listOf(purchase(0), purchase(4)))
        val c = AppHost.launch()
        val a = c.get() as MainActivity
        // All three prices mean the connection and the detail query have both finished.
        until { ui(a).donateLabels.toList() == listOf("€1.99", "€4.99", "€9.99") }
        assertEquals("premium false heard", R.id.navigation_consent_dialog, at(a))
        assertNull(ShadowToast.getTextOfLatestToast())
        val client = BillingClient::class.java.getDeclaredField("lastBuilt")
            .apply { isAccessible = true }.get(null) as BillingClient
        assertTrue(client.isReady)
        // Destroying the activity must end the billing connection, which shows as isReady false.
        c.destroy()
        assertFalse(client.isReady)
    }

    @Test
    fun drawerItemsActOnceClosedAndBackClosesDrawer() {
        val a = start()
        val app = shadowOf(a.application)
        val nv = a.findViewById<NavigationView>(R.id.drawer_nav_view)
        // Selecting an item and then closing the drawer runs its action; the event list below
        // shows one action per selection.
        fun pick(id: Int) { a.onNavigationItemSelected(nv.menu.findItem(id)); a.onDrawerClosed(nv); AppHost.idle() }
        // Registers a made-up handler for i so that the intent resolves.
        fun handle(i: Intent) = shadowOf(a.packageManager).addResolveInfoForIntent(i,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "x"; name = "x.A" } })
        val store = "https://play.google.com/store/apps/details?id=${a.packageName}"
        val policy = "https://speaker-cleaner.example/privacy-policy.html"
        events.clear()
        pick(R.id.nav_share); pick(R.id.nav_privacy_policy)
        // With no handlers registered, each action logs its click and then
        // error_resolve_activity_null, and nothing starts.
        assertEquals(listOf("drawer_share_click", "error_resolve_activity_null",
            "drawer_privacy_policy_click", "error_resolve_activity_null"), events)
        assertNull(app.nextStartedActivity)
        handle(Intent(Intent.ACTION_SEND).setType("text/plain"))
        handle(Intent(Intent.ACTION_VIEW, Uri.parse(policy)))
        handle(Intent(Intent.ACTION_VIEW, Uri.parse(store)))
        pick(R.id.nav_share)
        // Share starts a chooser wrapping ACTION_SEND whose text is the store link.
        val chooser = app.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to store, send.action to send.getStringExtra(Intent.EXTRA_TEXT))
        pick(R.id.nav_privacy_policy)
        assertEquals(policy, app.nextStartedActivity.dataString)
        pick(R.id.nav_rate_the_app)
        assertEquals("market://details?id=${a.packageName}", app.nextStartedActivity.dataString)
        // Now startActivity throws ActivityNotFoundException for intents with no handler. The
        // market: link has none, so the app falls back to the store web page.
        app.checkActivities(true)
        pick(R.id.nav_rate_the_app)
        assertEquals("no store app: web page", store, app.nextStartedActivity.dataString)
        pick(R.id.nav_remove_ads)
        assertEquals("premium", sku())
        val drawer = a.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Opened without animation.
        drawer.openDrawer(GravityCompat.START, false)
        a.onBackPressed()
        // Draws and idles repeatedly so the drawer can finish closing before the check.
        repeat(40) { a.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))); AppHost.idle(20) }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START) || a.isFinishing)
        // With the drawer closed, back finishes the activity.
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun verifierAcceptsOnlyItsKeysSignature() {
        // The public key in its encoded form, Base64 with flags 0, as verifyPurchase takes it.
        val key = Base64.encodeToString(keys.public.encoded, 0)
        val p = purchase(0)
        assertTrue(PurchaseVerifier.verifyPurchase(key, p.originalJson, p.signature))
        // Each pair breaks one part: a trailing space, a bogus signature, empty data, or a zero
        // signature of valid 128-byte length. All must return false.
        for ((data, sig) in listOf(p.originalJson + " " to p.signature, p.originalJson to "A", "" to p.signature,
                p.originalJson to Base64.encodeToString(ByteArray(128), 0)))
            assertFalse(PurchaseVerifier.verifyPurchase(key, data, sig))
        for (bad in listOf("A", "QUJD"))
            // Key strings that fail to parse make verifyPurchase throw IOException rather than
            // return false.
            assertThrows(IOException::class.java) { PurchaseVerifier.verifyPurchase(bad, "x", "y") }
    }

    @Test
    fun purchaseUpdatesSkipBadSignaturesAndReportFailures() {
        val heard = mutableListOf<String>()
        // Each callback appends a word, so heard records which callbacks ran and in what order.
        val iap = IapManager(RuntimeEnvironment.getApplication(), object : PurchaseListener {
            override fun onSkuDetailsLoaded() { heard += "details" }
            override fun onPurchasePending() { heard += "pending" }
            override fun onPremiumStatusChanged(isPremium: Boolean) { heard += "premium $isPremium" }
            override fun onBillingUnavailable() { heard += "unavailable" }
        })
        assertEquals("Donate", iap.getPrice(2))
        // An OK update with two purchases signed by the test key grants nothing and triggers no
        // callback.
        iap.onPurchasesUpdated(result(0), listOf(purchase(0), purchase(4)))
        assertFalse(iap.isPremium)
        assertEquals(listOf<String>(), heard)
        // USER_CANCELED and ERROR with a null list each cause one onBillingUnavailable call.
        for (code in listOf(1, 6)) iap.onPurchasesUpdated(result(code), null)
        assertEquals(listOf("unavailable", "unavailable"), heard)
    }
}
