/*
 * Hosts the app's screens, its side drawer and the glue between billing, ad consent and ads.
 * onCreate builds the IapManager and AdManager, wires navigation and the drawer, and then observes
 * LiveData flags on the shared AdUiState view model. IapManager reports premium status through
 * onPremiumStatusChanged or onBillingUnavailable; non-premium paths load a banner from the stored
 * consent code and then ask the consent SDK for the current status. A screen asks for an ad step
 * by setting adStepRequested; refreshAdsState either shows an interstitial or sets adStepDone, and
 * handleAdStepDone then navigates according to the current destination. Each handler resets its
 * flag to false or -1 after acting, so a redelivered value does not act twice.
 */
package com.pellalor.hoel.remove.water.speaker

import model.AdsChoice
import model.DrawerAction
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.Navigation
import androidx.navigation.get
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import app.ads.AdEventListener
import app.ads.AdManager
import app.ads.AdUiState
import app.ads.ConsentDialogDirections
import app.ads.IapManager
import app.ads.PurchaseListener
import com.pellalor.hoel.speaker.cleaner.remove.water.R
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import navigation.donation.DonationNavigation
import finished.FinishedNavigation
import navigation.running.RunningNavigation
import speaker.ui.createChannel
import speaker.ui.initEngine
import speaker.ui.openStore
import speaker.ui.showToast

/**
 * Registers itself in onCreate as the listener for drawer menu clicks, drawer motion, destination
 * changes, billing events and ad events, so every callback below runs against this one instance.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener,
        DrawerLayout.DrawerListener, NavController.OnDestinationChangedListener,
        PurchaseListener, AdEventListener {

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var navController: NavController
    private lateinit var drawerNavigationView: NavigationView
    private lateinit var adViewContainer: FrameLayout
    private lateinit var toolbar: Toolbar
    private lateinit var sharedPreferences: SharedPreferences

    /**
     * Holds the drawer choice until onDrawerClosed runs it, and is then reset to NONE.
     */
    private lateinit var actionOnDrawerClosed: DrawerAction

    /**
     * Started in onCreate; only onAdFailedToLoad stops it, after tagging it as failed.
     */
    private lateinit var launchInterstitialTrace: Trace

    private lateinit var iapManager: IapManager
    private lateinit var adsManager: AdManager
    /**
     * Lives in the view model, so its flags (bannerRequested, consentPending, interstitialShown)
     * survive activity recreation while the fields above are rebuilt.
     */
    private val viewModel: AdUiState by viewModels()

    /**
     * Stored consent codes: 0 means no choice saved, 1 personalized, 2 non-personalized.
     */
    private var defaultConsent: Int = 0
    private val personalizedConsent: Int = 1
    private val nonPersonalizedConsent: Int = 2

    /**
     * Returns defaultConsent (0) when nothing has been saved under the key yet.
     */
    private fun readConsentPreference(preferences: SharedPreferences): Int =
        preferences.getInt(
            "com.example.remove.water.speaker.KEY_SHAREDPREFS_CONSENT",
            defaultConsent
        )

    /**
     * The request is asynchronous; the listener maps the returned status to a banner type, a
     * drawer item state and a saved consent code.
     */
    private fun requestConsentInfo(context: Context) {
        ConsentInformation.getInstance(context).requestConsentInfoUpdate(
            arrayOf("pub-0000000000000000"),
            object : ConsentInfoUpdateListener {
                override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {

                    when (consentStatus) {
                        ConsentStatus.PERSONALIZED -> {
                            adsManager.loadBannerAd(
                                AdManager.PersonalizationType.PERSONALIZED,
                                this@MainActivity,
                                adViewContainer,
                                windowManager,
                                false
                            )
                            // A known choice exists, so the drawer offers the option to change it.
                            setDrawerItemState(R.id.nav_change_consent, true)

                            saveConsent(sharedPreferences, personalizedConsent)

                        }
                        ConsentStatus.NON_PERSONALIZED -> {
                            adsManager.loadBannerAd(
                                AdManager.PersonalizationType.NON_PERSONALIZED,
                                this@MainActivity,
                                adViewContainer,
                                windowManager,
                                false
                            )
                            setDrawerItemState(R.id.nav_change_consent, true)

                            saveConsent(sharedPreferences, nonPersonalizedConsent)

                        }
                        else -> {
                            // Inside the EEA or at an unknown location, an undecided status
                            // reopens the consent dialog; elsewhere personalized ads are assumed
                            // and saved as code 1.
                            if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
                                resetConsent()

                            } else {
                                // With no code saved yet (for example a first launch outside the
                                // EEA), the splash goes at once instead of waiting for the ad
                                // timeout.
                                if (readConsentPreference(sharedPreferences) == defaultConsent) {
                                    removeSplashViewNow()
                                }
                                adsManager.loadBannerAd(
                                    AdManager.PersonalizationType.PERSONALIZED,
                                    this@MainActivity,
                                    adViewContainer,
                                    windowManager,
                                    false
                                )
                                saveConsent(sharedPreferences, personalizedConsent)
                            }
                        }
                    }
                }

                // On failure a non-personalized banner is loaded and nothing is saved, so the
                // stored code stays as it was.
                override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                    adsManager.loadBannerAd(
                        AdManager.PersonalizationType.NON_PERSONALIZED,
                        this@MainActivity,
                        adViewContainer,
                        windowManager,
                        false
                    )
                }
            })
    }

    /**
     * Safe to call repeatedly: once the view has been removed, findViewById returns null and later
     * calls do nothing, which matters because several paths below call it.
     */
    private fun removeSplashViewNow() {
        val splashScreenBis = findViewById<ConstraintLayout>(R.id.splash_screen_bis)
        if (splashScreenBis != null) {
            val parent = splashScreenBis.parent as ViewGroup
            parent.removeView(splashScreenBis)
        }
    }

    /**
     * Runs from the Handler posted in onCreate; runOnUiThread executes the removal directly when
     * already on the main thread.
     */
    private fun removeSplashAfterDelay() {
        runOnUiThread { removeSplashOnUiThread() }
    }

    private fun removeSplashOnUiThread() {
        removeSplashViewNow()
    }

    /**
     * Observer of adStatus. The first choice loads the banner; a later choice, with the banner
     * already initialized, starts the interstitial flow instead. Null and other values are
     * ignored.
     */
    private fun handleConsentSelection(choice: AdsChoice?) {
        when (choice) {
            AdsChoice.PERSONALIZED -> {
                setDrawerItemState(R.id.nav_change_consent, true)

                if (!adsManager.bannerInitialized) {
                    adsManager.loadBannerAd(
                        AdManager.PersonalizationType.PERSONALIZED,
                        this,
                        adViewContainer,
                        windowManager,
                        false
                    )
                } else {
                    adsManager.startInterstitialFlow(AdManager.PersonalizationType.PERSONALIZED, this)
                }
                saveConsent(sharedPreferences, personalizedConsent)
            }
            AdsChoice.NON_PERSONALIZED -> {
                setDrawerItemState(R.id.nav_change_consent, true)

                if (!adsManager.bannerInitialized) {
                    adsManager.loadBannerAd(
                        AdManager.PersonalizationType.NON_PERSONALIZED,
                        this,
                        adViewContainer,
                        windowManager,
                        false
                    )
                } else {
                    adsManager.startInterstitialFlow(AdManager.PersonalizationType.NON_PERSONALIZED, this)
                }
                saveConsent(sharedPreferences, nonPersonalizedConsent)

            }
            // Premium goes straight to the purchase flow for product index 0.
            AdsChoice.PREMIUM -> iapManager.launchPurchaseFlow(
                this,
                0
            )
            else -> {
            }
        }
    }

    /**
     * -1 means no pending selection; resetting to -1 after launching keeps a redelivered value
     * from starting a second purchase.
     */
    private fun handlePurchaseItemSelected(selectedIndex: Int) {
        if (selectedIndex != -1) {
            iapManager.launchPurchaseFlow(this, selectedIndex)
            viewModel.purchaseIndex.value = -1
        }
    }

    /**
     * Acts only when the flag is true and then clears it, so the premium or standard exit from the
     * finished screen is taken once per click.
     */
    private fun handleNavigateFinished(justClicked: Boolean) {
        if (justClicked) {
            val fragmentFinished =
                navController.currentDestination ==
                        navController.graph[R.id.navigation_finished]
            if (fragmentFinished) {
                if (iapManager.isPremium) {
                    navController.navigate(FinishedNavigation.actionPremium())
                } else {
                    navController.navigate(FinishedNavigation.actionStandard())
                }
            } else {
                // The click arrived while another destination was showing; it is logged and
                // recorded as a crash key instead of navigating.
                FirebaseAnalytics.getInstance(this)
                    .logEvent("error_destination_unknown_finished", null)
                FirebaseCrashlytics.getInstance().setCustomKey("DEST_UNKNOWN_FINISHED_BUG", true)
            }
            viewModel.finishClicked.value = false
        }
    }

    /**
     * Turns a screen's request into refreshAdsState and clears the request flag.
     */
    private fun handleAdStepRequested(requested: Boolean) {
        if (requested) {
            refreshAdsState()
            viewModel.adStepRequested.value = false
        }
    }

    /**
     * Destinations are checked in order: running, finished, then suggesting-donation; on any other
     * destination no navigation happens, but the flag is still cleared.
     */
    private fun handleAdStepDone(done: Boolean) {
        if (done) {
            val fragmentRunning =
                navController.currentDestination == navController.graph[R.id.navigation_running]
            if (fragmentRunning) {
                navController.navigate(RunningNavigation.toReadyAction())
            } else {
                val fragmentFinished =
                    navController.currentDestination == navController.graph[R.id.navigation_finished]
                if (fragmentFinished) {
                    navController.navigate(if (iapManager.isPremium) FinishedNavigation.actionPremium() else FinishedNavigation.actionStandard())
                } else {
                    val fragmentDonation =
                        navController.currentDestination ==
                                navController.graph[R.id.navigation_suggesting_donation]
                    if (fragmentDonation) navController.navigate(DonationNavigation.toReadyAction())
                }
            }
            viewModel.adStepDone.value = false
        }
    }

    /**
     * Scheduled by onAdFailedToLoad once retryDelayMs has passed.
     */
    private fun removeSplashAfterAdTimeout() {
        runOnUiThread { runSplashRemovalOnUi() }
    }

    private fun runSplashRemovalOnUi() {
        removeSplashViewNow()
    }

    /**
     * Hides the remove-ads and change-consent drawer items and the banner, then clears the pending
     * flag and marks premium as active for observers.
     */
    private fun onPremiumPurchased() {
        removeSplashViewNow()
        setDrawerItemState(R.id.nav_remove_ads, false)
        setDrawerItemState(R.id.nav_change_consent, false)
        adViewContainer.visibility = View.GONE

        viewModel.purchasePending.value = false
        viewModel.premiumActivated.value = true
    }

    /**
     * The bannerRequested flag keeps a banner from being loaded twice here; with no stored
     * choice (defaultConsent) no banner loads, and the consent request below decides.
     */
    private fun onPremiumLost() {
        setDrawerItemState(R.id.nav_remove_ads, true)

        if (!viewModel.bannerRequested) {
            viewModel.bannerRequested = true

            val consent = readConsentPreference(sharedPreferences)
            if (consent == personalizedConsent) {
                adsManager.loadBannerAd(
                    AdManager.PersonalizationType.PERSONALIZED,
                    this,
                    adViewContainer,
                    windowManager,
                    true
                )
            } else if (consent == nonPersonalizedConsent) {
                adsManager.loadBannerAd(
                    AdManager.PersonalizationType.NON_PERSONALIZED,
                    this,
                    adViewContainer,
                    windowManager,
                    true
                )
            }
        }
        // Runs on every premium loss, even after the stored-code banner load above, so the consent
        // callback may call loadBannerAd again with false as its last argument.
        requestConsentInfo(this)
    }

    /**
     * Must run on the main thread because it sets LiveData values; onPurchasePending posts it
     * there.
     */
    private fun showPendingToast() {
        val message: String = getString(R.string.iap_pending_toast)
        showToast(message, Toast.LENGTH_LONG, this)
        viewModel.purchasePending.value = true
    }

    private fun reopenConsent() {
        resetConsent()
    }

    private fun launchPurchaseFlow() {
        iapManager.launchPurchaseFlow(this, 0)
    }

    private fun openRateDialog() {
        openStore(this)
    }

    private fun openPrivacyPolicy() {
        val uri = Uri.parse("https://speaker-cleaner.example/privacy-policy.html")

        val privacyPolicyIntent = Intent(Intent.ACTION_VIEW, uri)

        // resolveActivity returns null when no installed app handles the intent; logging in that
        // case avoids the exception startActivity would throw.
        if (privacyPolicyIntent.resolveActivity(packageManager) != null) {
            startActivity(privacyPolicyIntent)
        } else {
            FirebaseAnalytics.getInstance(this).logEvent("error_resolve_activity_null", null)
        }
    }

    private fun shareApp() {
        // Builds the store link from this app's own package name.
        val url = "https://play.google.com/store/apps/details?id=$packageName"
        val title = resources.getString(R.string.drawer_share)

        val shareIntent = Intent(Intent.ACTION_SEND)

        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, url)
        if (shareIntent.resolveActivity(packageManager) != null) {
            startActivity(Intent.createChooser(shareIntent, title))
        } else {
            FirebaseAnalytics.getInstance(this).logEvent("error_resolve_activity_null", null)
        }
    }

    /**
     * Enabled and visible always change together. Precondition: itemId must exist in the drawer
     * menu, since findItem's result is dereferenced without a check.
     */
    private fun setDrawerItemState(itemId: Int, enabled: Boolean) {
        drawerNavigationView.menu.findItem(itemId).isEnabled = enabled
        drawerNavigationView.menu.findItem(itemId).isVisible = enabled
    }

    /**
     * Order matters: premium users never get an interstitial; a ready interstitial wins over a
     * queued one; with neither, setting adStepDone runs handleAdStepDone to refresh the
     * current screen.
     */
    private fun refreshAdsState() {
        // onAdDismissed reads this flag: once it is true, a dismissal reports adStepDone instead
        // of only removing the splash.
        adsManager.autoReload = true
        if (iapManager.isPremium) {
            viewModel.adStepDone.value = true
        } else {
            if (adsManager.consumeShowReady()) {
                adsManager.showInterstitial(this)
                viewModel.interstitialShown = true
            } else if (adsManager.hasNextInterstitialAd()) {
                adsManager.showNextInterstitial(this)
                viewModel.interstitialShown = true
            } else {
                viewModel.adStepDone.value = true
            }
        }
    }

    /**
     * Fills three label slots from price indexes 0 to 2, so donateLabels must hold at least three
     * entries.
     */
    override fun onSkuDetailsLoaded() {
        viewModel.donateLabels[0] = iapManager.getPrice(0)
        viewModel.donateLabels[1] = iapManager.getPrice(1)
        viewModel.donateLabels[2] = iapManager.getPrice(2)
    }

    /**
     * Outside an ad step the dismissal only clears the splash; inside one it lets handleAdStepDone
     * move the current screen on.
     */
    override fun onAdDismissed() {
        if (!adsManager.autoReload) {
            removeSplashViewNow()
        } else {
            viewModel.adStepDone.value = true
        }
    }

    /**
     * LiveData setValue requires the main thread, so the work is posted there.
     */
    override fun onPurchasePending() {
        runOnUiThread {
            showPendingToast()
        }
    }

    /**
     * Records the status on crash reports, then switches to the main thread because both branches
     * touch views and LiveData.
     */
    override fun onPremiumStatusChanged(premium: Boolean) {
        FirebaseCrashlytics.getInstance().setCustomKey("PREMIUM", premium)
        if (premium) {
            runOnUiThread {
                onPremiumPurchased()
            }
        } else {
            runOnUiThread {
                onPremiumLost()
            }
        }
    }

    /**
     * Without billing there is no premium check, so the consent and ads path starts directly,
     * skipping onPremiumLost's stored-code banner.
     */
    override fun onBillingUnavailable() {
        requestConsentInfo(this)
    }

    /**
     * Enables Crashlytics, Analytics and Performance collection
     * when the user is known to be outside the EEA.
     */
    fun initConsentAnalytics() {
        // Collection is enabled only when the location is known to be outside the EEA; otherwise
        // these calls are skipped and the settings stay unchanged.
        if (!ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true)
            FirebasePerformance.getInstance().setPerformanceCollectionEnabled(true)
        }
    }

    /**
     * Stores the action to run once the drawer has closed, then closes the drawer.
     *
     * @param menuItem The menu item in the drawer
     * @return Always true.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // Each branch only records the action; the work runs in onDrawerClosed, after the drawer
        // has finished closing. CHANGE_CONSENT logs no event, and unknown ids leave the stored
        // action as it was.
        when (menuItem.itemId) {
            R.id.nav_share -> {
                actionOnDrawerClosed = DrawerAction.SHARE
                FirebaseAnalytics.getInstance(this).logEvent("drawer_share_click", null)
            }
            R.id.nav_rate_the_app -> {
                actionOnDrawerClosed = DrawerAction.RATE_THE_APP
                FirebaseAnalytics.getInstance(this).logEvent("drawer_rate_the_app_click", null)
            }
            R.id.nav_remove_ads -> {
                actionOnDrawerClosed = DrawerAction.REMOVE_ADS
                FirebaseAnalytics.getInstance(this).logEvent("drawer_go_premium_click", null)
            }
            R.id.nav_privacy_policy -> {
                actionOnDrawerClosed = DrawerAction.PRIVACY_POLICY
                FirebaseAnalytics.getInstance(this).logEvent("drawer_privacy_policy_click", null)
            }
            R.id.nav_change_consent -> {
                actionOnDrawerClosed = DrawerAction.CHANGE_CONSENT
            }
        }
        drawerLayout.closeDrawers()
        return true
    }

    /**
     * Clears the SDK status, saves code 0 and opens the consent dialog. consentPending stays true
     * here, and onResume calls this method again for as long as it does.
     */
    fun resetConsent() {
        ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.UNKNOWN)
        saveConsent(sharedPreferences, defaultConsent)
        viewModel.consentPending = true
        navController.navigate(ConsentDialogDirections.actionGlobalConsentDialogFragment())

    }

    /**
     * Ends the launch-load trace as failed and schedules splash removal after retryDelayMs on the
     * current thread's looper.
     */
    override fun onAdFailedToLoad() {
        launchInterstitialTrace.putAttribute("launch_inter_load_status", "failed")
        launchInterstitialTrace.stop()
        val handle = Handler()
        handle.postDelayed(
            { removeSplashAfterAdTimeout() },
            adsManager.retryDelayMs
        )
    }

    /**
     * Saves the consent choice.
     */
    fun saveConsent(sharedPref: SharedPreferences, consent: Int) {
        // apply writes to disk asynchronously, but the in-memory value changes at once, so
        // readConsentPreference sees the new code immediately.
        val editor = sharedPref.edit()
        editor.putInt("com.example.remove.water.speaker.KEY_SHAREDPREFS_CONSENT", consent)
        editor.apply()
    }

    override fun onBackPressed() {
        // The isInitialized check avoids an exception if back is pressed before onCreate has
        // assigned the drawer.
        if (::drawerLayout.isInitialized && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            // Close the navigation drawer
            drawerLayout.closeDrawers()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Sets up consent, billing, ads, navigation and the drawer.
     *
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        // Set before super.onCreate and setContentView so the inflated layout uses this theme.
        setTheme(R.style.AppThemeDefault)

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        initConsentAnalytics()

        initEngine(this)

        // Activity-private preferences; the consent code is kept here.
        sharedPreferences = getPreferences(Context.MODE_PRIVATE)

        // Starts with no deferred drawer action before the drawer listener is registered.
        actionOnDrawerClosed = DrawerAction.NONE

        /*iap manager init*/

        iapManager = IapManager(
            this,
            this
        )

        launchInterstitialTrace = FirebasePerformance.getInstance()
            .newTrace("launch_inter_load_time")
        launchInterstitialTrace.start()

        adsManager = AdManager(this)

        adViewContainer = findViewById(R.id.ad_view_container)

        // The results of this query come back through onPremiumStatusChanged or
        // onBillingUnavailable, which start the consent and ads path.
        iapManager.connectAndQueryPurchases()

        navController = Navigation.findNavController(this, R.id.nav_host_fragment)

        drawerLayout = findViewById(R.id.drawer_layout)
        drawerNavigationView = findViewById(R.id.drawer_nav_view)

        toolbar = findViewById(R.id.toolbar)

        // If the bannerRequested flag is already set, the splash is removed at once rather than
        // after the ad timeout.
        if (viewModel.bannerRequested) {
            // When a banner was already requested before recreation, nothing else will clear the
            // splash, so it goes immediately.
            removeSplashViewNow()
        } else {
            // Remove the splash once the ad timeout has passed.
            val handler = Handler()
            // If another path has already removed the splash, this delayed call does nothing.
            handler.postDelayed({ removeSplashAfterDelay() }, adsManager.adTimeoutMs)
        }

        // Quand NavController detecte un changement de destination, il vas appeler onDestinationChanged().
        navController.addOnDestinationChangedListener(this)

        drawerLayout.addDrawerListener(this)

        drawerNavigationView.setNavigationItemSelectedListener(this)

        // Top level navigation destinations.
        val topLevelDestinations = setOf(
            R.id.navigation_ready,
            R.id.navigation_running,
            R.id.navigation_finished,
            R.id.navigation_suggesting_donation
        )

        // The four top-level destinations show the drawer icon instead of an up arrow; the
        // fallback returns false when navigating up has nowhere to go.
        val appBarConfiguration = AppBarConfiguration
                .Builder(topLevelDestinations)
                .setOpenableLayout(drawerLayout)
                .setFallbackOnNavigateUpListener { false }
                .build()

        setSupportActionBar(toolbar)

        NavigationUI.setupWithNavController(toolbar, navController, appBarConfiguration)

        // Create the notification channel
        createChannel(this)

        // Observe the view model
        viewModel.adStatus.observe(this, ::handleConsentSelection)
        // Observers are attached last because their handlers use navController and both managers,
        // which are assigned above.
        viewModel.purchaseIndex.observe(this, ::handlePurchaseItemSelected)
        viewModel.finishClicked.observe(this, ::handleNavigateFinished)
        viewModel.adStepRequested.observe(this, ::handleAdStepRequested)
        viewModel.adStepDone.observe(this, ::handleAdStepDone)

    }

    /**
     * Called before the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Closes the billing connection and stops PlaySoundService along with the activity.
        iapManager.endConnection()
        stopService(Intent(this, PlaySoundService::class.java))
    }

    /**
     * Takes action after a drawer was moved fully closed.
     */
    override fun onDrawerClosed(drawerView: View) {
        // Runs the action saved in onNavigationItemSelected; resetting it to NONE means a drawer
        // closed by swipe or back without a selection does nothing.
        when (actionOnDrawerClosed) {
            DrawerAction.REMOVE_ADS -> launchPurchaseFlow()
            DrawerAction.RATE_THE_APP -> openRateDialog()
            DrawerAction.CHANGE_CONSENT -> reopenConsent()
            DrawerAction.SHARE -> {
                shareApp()
            }
            DrawerAction.PRIVACY_POLICY -> openPrivacyPolicy()
            else -> {
            }
        }
        actionOnDrawerClosed = DrawerAction.NONE
    }

    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
    }

    override fun onResume() {
        super.onResume()

        // A consent dialog still pending when the activity resumes is opened again through
        // resetConsent.
        if (viewModel.consentPending) {
            resetConsent()

        }

        // Let the volume keys control the media stream.
        volumeControlStream = AudioManager.STREAM_MUSIC
    }

    /**
     * A completed ad ends the ad step the same way a dismissal does, through adStepDone.
     */
    override fun onAdCompleted() {
        viewModel.adStepDone.value = true
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
    }

    override fun onDrawerOpened(drawerView: View) {
    }

    override fun onDrawerStateChanged(newState: Int) {
    }

}
