/*
 * Covers the consent dialog and ad loading through MainActivity. start seeds the stored choice and
 * the consent library's status, then launches the app. The helpers read the stored choice, the
 * navigation destination, the banner and the interstitial load requests. The stored value is 0
 * while no choice is made, 1 for personalized and 2 for non-personalized. Non-personalized
 * requests carry npa "1" in their AdMob extras.
 */
package com.pellalor.hoel.remove.water.speaker

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import app.ads.AdEventListener
import app.ads.AdManager
import app.ads.AdManager.PersonalizationType.PERSONALIZED
import app.ads.AdUiState
import com.android.billingclient.api.BillingClient
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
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
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ConsentAdsTest {
    /**
     * The preference key for the stored consent choice; pref reads -1 when it is absent.
     */
    private val key = "com.example.remove.water.speaker.KEY_SHAREDPREFS_CONSENT"
    private val show = "<INTERSTITIAL_SHOW_AD_UNIT_ID>"
    private val load = "<INTERSTITIAL_LOAD_AD_UNIT_ID>"
    private lateinit var a: MainActivity

    @Before
    fun newInstall() = AppHost.newInstall()

    /**
     * A given stored value is committed before launch, so the activity reads it at startup; status
     * sets what the consent library reports.
     */
    private fun start(stored: Int? = null, status: ConsentStatus = ConsentStatus.UNKNOWN) {
        val app = RuntimeEnvironment.getApplication()
        stored?.let { app.getSharedPreferences(MainActivity::class.java.name, 0).edit().putInt(key, it).commit() }
        ConsentInformation.getInstance(app).consentStatus = status
        a = AppHost.launch(100).get() as MainActivity
    }

    private fun pref() = a.getPreferences(0).getInt(key, -1)
    private fun dest() = Navigation.findNavController(a, R.id.nav_host_fragment).currentDestination?.id
    private fun click(id: Int) { ShadowDialog.getLatestDialog().findViewById<View>(id).performClick(); AppHost.idle() }
    private fun banner() = a.findViewById<ViewGroup>(R.id.ad_view_container).getChildAt(0) as AdView
    /**
     * The npa extra of a request's AdMob bundle, or null when there is none; r must not be null.
     */
    private fun npa(r: AdRequest?) = r!!.getNetworkExtrasBundle(AdMobAdapter::class.java)?.getString("npa")
    private fun ids() = InterstitialAd.loadAdUnitIdsForTest
    private fun vm() = ViewModelProvider(a)[AdUiState::class.java]
    private fun consentItemShown() = a.findViewById<NavigationView>(R.id.drawer_nav_view).menu.findItem(R.id.nav_change_consent).isVisible

    @Test
    fun firstStartDialogPremiumThenPersonalized() {
        start()
        assertEquals(R.id.navigation_consent_dialog, dest())
        assertEquals(0, pref()); assertTrue(ids().isEmpty()); assertFalse(consentItemShown())
        val d = ShadowDialog.getLatestDialog()
        // The dialog can't be cancelled: back leaves it showing.
        assertFalse(shadowOf(d).isCancelable); d.onBackPressed(); AppHost.idle(); assertTrue(d.isShowing)

        click(R.id.consent_privacy_policy_text)
        // While no activity can open the privacy page, the click logs this event and starts
        // nothing. Registering a resolver lets the second click start a VIEW intent for the page.
        assertEquals(listOf("error_resolve_activity_null"), FirebaseAnalytics.loggedEvents)
        assertNull(shadowOf(a).nextStartedActivity)
        val url = Uri.parse("https://privacy.example/privacy-policy.html")
        shadowOf(a.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, url),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "b"; name = "b.B" } })
        click(R.id.consent_privacy_policy_text)
        shadowOf(a).nextStartedActivity.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals(url, it.data) }

        // Polls up to 100 times, 20 ms apart, while the first donate label still reads Donate, so
        // that the premium click comes after the label changes.
        repeat(100) { if (vm().donateLabels[0] == "Donate") { Thread.sleep(20); AppHost.idle() } }
        click(R.id.consent_premium_button)
        assertEquals("premium", BillingClient.launchedFlowsForTest.single().skuDetails.sku)
        // The premium button launches the billing flow for the premium sku, and afterwards a
        // different dialog is the latest one and is showing.
        assertNotSame(d, ShadowDialog.getLatestDialog()); assertTrue(ShadowDialog.getLatestDialog().isShowing)

        click(R.id.consent_personalized_ads_button)
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(a).consentStatus)
        // Personalized stores 1, shows the change-consent item and returns to ready.
        assertEquals(1, pref()); assertTrue(consentItemShown()); assertEquals(R.id.navigation_ready, dest())
        val b = banner(); val dm = a.resources.displayMetrics
        assertEquals(1, b.loadCountForTest); assertNull(npa(b.lastRequestForTest))
        // The banner's width in dp is the screen width in pixels divided by density, truncated;
        // for example, 1080 px at density 2.625 gives 411.
        assertEquals((dm.widthPixels / dm.density).toInt(), b.adSize.width)
        assertEquals(listOf(load), ids()); assertNull(npa(InterstitialAd.loadRequestsForTest[0]))
    }

    @Test
    fun nonPersonalizedThenChangeConsentFromDrawer() {
        start()
        click(R.id.consent_non_personalized_ads_button)
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(a).consentStatus)
        assertEquals(2, pref()); assertTrue(consentItemShown())
        assertEquals("1", npa(banner().lastRequestForTest)); assertEquals(listOf(load), ids())
        assertEquals("1", npa(InterstitialAd.loadRequestsForTest[0]))

        val nv = a.findViewById<NavigationView>(R.id.drawer_nav_view)
        // Picking the drawer item only records it; navigation to the dialog, and the reset of the
        // stored choice to 0, come when the drawer closes.
        nv.menu.performIdentifierAction(R.id.nav_change_consent, 0); AppHost.idle()
        assertEquals(R.id.navigation_ready, dest())
        a.onDrawerClosed(nv); AppHost.idle()
        assertEquals(R.id.navigation_consent_dialog, dest()); assertEquals(0, pref())

        click(R.id.consent_personalized_ads_button)
        // The new choice loads the same banner a second time, without npa, and preloads one more
        // interstitial.
        assertEquals(1, pref()); assertEquals(2, banner().loadCountForTest); assertNull(npa(banner().lastRequestForTest))
        assertEquals(listOf(load, load), ids()); assertNull(npa(InterstitialAd.loadRequestsForTest[1]))
    }

    @Test
    fun storedChoiceShowsLaunchInterstitialThatRemovesSplash() {
        // Runs once for each stored choice, resetting state in between: 1 with personalized
        // expects no npa, and 2 with non-personalized expects npa "1".
        for ((stored, np) in listOf(1 to null, 2 to "1")) {
            newInstall()
            start(stored, if (stored == 1) ConsentStatus.PERSONALIZED else ConsentStatus.NON_PERSONALIZED)
            assertEquals(stored, pref()); assertEquals(R.id.navigation_ready, dest())
            assertEquals(np, npa(banner().lastRequestForTest)); assertEquals(1, banner().loadCountForTest)
            // A stored choice requests the launch interstitial from the show unit first and then
            // preloads from the load unit, both with the same npa.
            assertEquals(listOf(show, load), ids()); assertEquals(listOf(np, np), InterstitialAd.loadRequestsForTest.map(::npa))
            assertNull(a.findViewById(R.id.splash_screen_bis))
        }
    }

    @Test
    fun consentUpdateFailureLoadsNonPersonalizedBannerAndStoresNothing() {
        ConsentInformation.failNextUpdateForTest("offline")
        start()
        // When the consent update fails, nothing is stored and the app stays on ready with a
        // non-personalized banner.
        assertFalse(a.getPreferences(0).contains(key)); assertEquals(R.id.navigation_ready, dest())
        assertEquals("1", npa(banner().lastRequestForTest)); assertEquals(listOf(load), ids())
    }

    @Test
    fun failedLaunchInterstitialAndPreloadRetries() {
        InterstitialAd.failNextLoads(6)
        start(1, ConsentStatus.PERSONALIZED)
        // With the next six loads failing, the show unit is requested once and the load unit six
        // times, and the launch trace ends with status failed.
        assertEquals(listOf(show) + List(6) { load }, ids())
        assertTrue(ShadowLog.getLogsForTag("FirebasePerformance").any { it.msg.endsWith("stop {launch_inter_load_status=failed}") })
        // The splash is still there 1300 ms later and gone after 200 ms more.
        AppHost.idle(1300); assertNotNull(a.findViewById(R.id.splash_screen_bis))
        AppHost.idle(200); assertNull(a.findViewById(R.id.splash_screen_bis))

        var changes = 0; vm().adStepDone.observeForever { changes++ } // first call: current value
        InterstitialAd.failNextLoads(50)
        vm().adStepRequested.value = true; AppHost.idle()
        // observeForever reports the current value once, so 2 means one change after the step was
        // requested.
        assertEquals("onAdCompleted set adStepDone", 2, changes)
        // With every further load failing, the ad step adds 11 load requests to the earlier 6.
        assertEquals(6 + 11, ids().count { it == load })
    }

    @Test
    fun launchInterstitialShownInsideWindowPendingAfter() {
        start()
        var dismissed = 0
        val l = object : AdEventListener {
            override fun onAdDismissed() { dismissed++ }
            override fun onAdFailedToLoad() {}
            override fun onAdCompleted() {}
        }
        // late is made about 6.6 s before early. After both load, early has shown its launch
        // interstitial, giving one dismissal, while late has it pending and ready, and consumes
        // that readiness only once.
        val late = AdManager(l); Thread.sleep(6600); val early = AdManager(l)
        for (m in listOf(early, late)) m.loadBannerAd(PERSONALIZED, a, FrameLayout(a), a.windowManager, true)
        AppHost.idle()
        assertEquals(1, dismissed)
        assertFalse(early.consumeShowReady())
        assertTrue(late.consumeShowReady()); assertFalse(late.consumeShowReady())
    }
}
