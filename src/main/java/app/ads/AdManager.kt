/*
 * Drives one banner and two interstitial slots on the Google Mobile Ads SDK. loadBannerAd does its
 * work only while bannerInitialized is false: after SDK initialization it builds, sizes and
 * requests the banner, then either loads an interstitial to show on arrival or only preloads one.
 * The shown ad sits in interstitialAd and the preloaded one in nextInterstitialAd; the preload
 * chain reloads after each dismissal and retries failures up to a limit. The callbacks share
 * showPending, openFullScreenCount and retryCount, and listener receives dismissed, failed and
 * completed events.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.FrameLayout
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.util.Calendar

/**
 * 广告管理类，处理广告的加载、显示以及相关回调操作。
 * @property listener 广告事件监听器，用于处理广告加载失败、完成和关闭事件。
 */
class AdManager(val listener: AdEventListener) {

    // 当前已加载的插页广告
    private var interstitialAd: InterstitialAd? = null
    // 下一个加载完成待显示的插页广告
    private var nextInterstitialAd: InterstitialAd? = null
    
    var autoReload = false
    // 插页广告在时间窗口之后才加载完成时置位，等待展示
    private var showPending = false

    /**
     * Counts consecutive failed preload attempts. It is reset to 0 on a successful preload and
     * capped by interstitialAutoReloadRetries.
     */
    private var retryCount = 0

    // 全屏广告展示次数
    private var openFullScreenCount = 0

    /**
     * Assigned only inside the loadBannerAd initialization callback. Reading either property
     * before then throws, so applyAdRequest and startInterstitialFlow must run after that
     * callback.
     */
    private lateinit var adViewContainer: FrameLayout  // 广告容器，用于容纳广告视图
    private lateinit var adView: AdView     // 广告视图，用于展示广告
    /**
     * Becomes true when SDK initialization completes, not when initialize is called.
     */
    var bannerInitialized = false
        private set

    /**
     * The auto-show window in loadAndShowInterstitial is measured from here, at construction, not
     * from when the load request is sent.
     */
    private val startTimeMs: Long = Calendar.getInstance().timeInMillis  // 创建时间（毫秒）
    val adTimeoutMs = 6700L
    val retryDelayMs = 1500L
    private val intersShowUnitId = "<INTERSTITIAL_SHOW_AD_UNIT_ID>" // 加载后展示的插页广告单元ID
    private val intersLoadUnitId = "<INTERSTITIAL_LOAD_AD_UNIT_ID>" // 预加载的插页广告单元ID
    private val interstitialAutoReloadRetries = 10       // 插页广告加载失败的最大重试次数
    private val autoShowWindowMs = 6500L  // 加载完成后立即展示的时间窗口（毫秒）

    /**
     * Every loader here branches on this. PERSONALIZED sends a plain AdRequest; NON_PERSONALIZED
     * attaches an AdMob extras bundle.
     */
    enum class PersonalizationType {
        PERSONALIZED,
        NON_PERSONALIZED
    }

    /**
     * Returns true at most once per late-loaded interstitial, because it clears showPending. It
     * returns false if no ad is held, none is pending, or any full-screen ad has already been
     * shown through this manager.
     */
    fun consumeShowReady(): Boolean {
        if (interstitialAd == null) return false
        if (!showPending) return false
        if (openFullScreenCount!=0) return false
        showPending = false
        return true
    }

    /**
     * Requests the banner into adView, choosing the request form by personalization type.
     */
    private fun applyAdRequest(personalizationType:PersonalizationType){
        when (personalizationType) {
            PersonalizationType.PERSONALIZED -> {
                val adRequest = AdRequest.Builder().build()
                adView.loadAd(adRequest) // 加载广告
            }
            PersonalizationType.NON_PERSONALIZED -> {
                val extras = Bundle().apply {
                    putString("npa", "1")
                }
                val adRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
                adView.loadAd(adRequest) // 加载广告
            }
        }
    }

    /**
     * The count rises even when the slot is empty and nothing is shown, and any nonzero count
     * makes consumeShowReady return false. The slot is not cleared here;
     * InterstitialReloadCallback clears it on dismissal.
     */
    fun showNextInterstitial(activity: Activity) {
        nextInterstitialAd?.show(activity)
        incrementOpenFullScreenCount()
    }

    /**
     * interstitialAd stays set after showing, because InterstitialDismissCallback only notifies
     * the listener.
     */
    fun showInterstitial(activity: Activity) {
        interstitialAd?.show(activity)
        incrementOpenFullScreenCount()
    }

    private fun incrementOpenFullScreenCount() {
        openFullScreenCount++
    }

    /**
     * 计算自适应的广告尺寸。
     * @param adContainer 广告的容器视图。
     * @param context 应用的上下文。
     * @return 返回计算后的自适应广告尺寸。
     */
    private fun computeAdSize(adContainer: FrameLayout, context: Context, windowManager: WindowManager): AdSize {
        // 获取屏幕的尺寸信息（例如：屏幕宽度）
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        // 获取广告容器的宽度，如果宽度为0，则使用设备的屏幕宽度
        val density = outMetrics.density
        // The container width is 0 until layout has measured it; in that case the full display
        // width is used instead.
        var adWidthPixels = adContainer.width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        // Converts pixels to dp. For example, 1080 px at density 2.625 gives 411.4, which
        // truncates to 411.
        val adWidth = (adWidthPixels / density).toInt()

        // 返回基于传递宽度的自适应广告尺寸
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerSize(context, adWidth)
    }

    /**
     * 重新请求横幅广告并加载插页广告
     *
     * @param activity 调用Activity。
     */
    fun startInterstitialFlow(personalizationType:PersonalizationType, activity: Activity) {
        // Re-requests the banner, then starts a new preload chain with its own fresh callback.
        applyAdRequest(personalizationType)
        loadInterstitial(personalizationType, activity)
    }

    /**
     * Always loads from the preload unit; the callback passed in decides what happens to the
     * result.
     */
    fun loadInterstitialAd(personalizationType:PersonalizationType, activity:Activity, loadCallback: InterstitialAdLoadCallback) {

        when (personalizationType) {
            PersonalizationType.PERSONALIZED -> {
                // 个性化广告使用默认的通用广告请求
                val adRequest = AdRequest.Builder().build()
                InterstitialAd.load(
                    activity,
                    intersLoadUnitId,
                    adRequest,
                    loadCallback
                )
            }
            PersonalizationType.NON_PERSONALIZED -> {
                // 如果明确指定为非个性化，则附加额外的参数
                val extras = Bundle().apply {
                    putString("npa", "1")  // "npa" 代表 "Non-Personalized Ads"，用于请求非个性化广告
                }
                val adRequest = AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter::class.java, extras) // 指定非个性化广告的额外参数
                    .build()
                InterstitialAd.load(
                    activity,
                    intersLoadUnitId,
                    adRequest,
                    loadCallback
                )
            }
        }
    }

    /**
     * 加载插页广告，如果失败会自动重试加载。
     * @param activity 广告展示的上下文。
     */
    private fun loadInterstitial(personalizationType:PersonalizationType, activity: Activity) {
        // Each chain gets its own callback holding its personalization type and activity, but
        // retryCount is shared by all chains.
        val adLoadCallback = InterstitialLoadCallback(personalizationType, activity)
        loadInterstitialAd(personalizationType, activity, adLoadCallback)
    }

    /**
     * 记录插页广告加载完成时的回调处理。
     */
    inner class InterstitialLoadCallback(
        private val personalizationType:PersonalizationType, private val activity: Activity
    ) : InterstitialAdLoadCallback() {

        /**
         * 广告加载失败时触发的回调方法。
         * @param adError AdMob返回的错误信息。
         */
        override fun onAdFailedToLoad(adError: LoadAdError) {
            // Retries immediately with the same callback while retryCount is below 10. Counts 0
            // through 9 allow ten retries; the eleventh consecutive failure ends the chain until
            // another call starts one.
            nextInterstitialAd = null
            if (retryCount < interstitialAutoReloadRetries) {
                loadInterstitialAd(personalizationType, activity, this)
                retryCount++
            }
        }


        /**
         * 广告加载成功后的回调方法。
         * @param interstitialAd 加载完成的插页广告。
         */
        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            // Replaces any earlier preloaded ad. The reload callback is bound to this load
            // callback, so a dismissal reloads through the same chain, and the reset gives the
            // next failure streak all ten retries again.
            nextInterstitialAd = interstitialAd
            nextInterstitialAd?.fullScreenContentCallback = (
                InterstitialReloadCallback(personalizationType, activity, this)
            )
            retryCount = 0
        }

        /**
         * 处理插页广告重新加载的回调。
         */
        inner class InterstitialReloadCallback(
            private val personalizationType:PersonalizationType,
            private val showContext: Activity,
            private val loadCallback: InterstitialLoadCallback
        ) : FullScreenContentCallback() {

            /**
             * 广告关闭后的回调方法，通知监听器并重新加载广告。
             */
            override fun onAdDismissedFullScreenContent() {
                // The slot is cleared before reloading, so hasNextInterstitialAd returns false
                // while the next load is in flight.
                nextInterstitialAd = null
                listener.onAdCompleted()
                loadInterstitialAd(personalizationType, showContext, loadCallback)
            }
        }
    }

    /**
     * 加载插页广告，在时间窗口内加载完成则立即展示
     *
     * @param activity 调用Activity，用于展示广告。
     */
    private fun loadAndShowInterstitial(personalizationType:PersonalizationType, activity: Activity) {
        // Loads from the show unit. Unlike the preload chain, it makes no retry of its own.
        val adLoadCallback = object : InterstitialAdLoadCallback() {

            /**
             * 广告加载失败时触发的回调方法，重新加载广告。
             * @param adError AdMob返回的错误信息。
             */
            override fun onAdFailedToLoad(adError: LoadAdError) {
                // On failure there is no second attempt on the show unit: a preload chain is
                // started first, and then the listener is told.
                interstitialAd = null

                loadInterstitial(personalizationType, activity)
                listener.onAdFailedToLoad()
            }

            /**
             * 广告加载成功时触发的回调方法，在时间窗口内则显示广告，否则标记待显示。
             */
            override fun onAdLoaded(ad: InterstitialAd) {
                // Closing this ad calls listener.onAdDismissed through
                // InterstitialDismissCallback.
                interstitialAd = ad
                interstitialAd?.fullScreenContentCallback = InterstitialDismissCallback()

                // Elapsed time since construction decides the case. An ad that loads 5000 ms after
                // construction is shown at once; one that loads at 7000 ms exceeds 6500 ms and
                // only sets showPending for consumeShowReady.
                if (Calendar.getInstance().timeInMillis - startTimeMs
                    <= autoShowWindowMs
                ) { // 如果在指定的时间窗口内加载完成，立即显示广告
                    interstitialAd?.show(activity)
                    incrementOpenFullScreenCount()
                } else {
                    showPending = true
                }

                // In both cases a preload chain also starts, so a following ad can be ready in
                // nextInterstitialAd.
                loadInterstitial(personalizationType, activity)
            }
        }
        // Mirrors loadInterstitialAd, but uses intersShowUnitId and the show-on-load callback.
        when (personalizationType) {
            PersonalizationType.PERSONALIZED -> {
                // 个性化广告使用默认的通用广告请求
                val adRequest = AdRequest.Builder().build()
                InterstitialAd.load(
                    activity,
                    intersShowUnitId,
                    adRequest,
                    adLoadCallback
                )
            }
            PersonalizationType.NON_PERSONALIZED -> {
                // 如果明确指定为非个性化，则附加额外的参数
                val extras = Bundle().apply {
                    putString("npa", "1")  // "npa" 代表 "Non-Personalized Ads"，用于请求非个性化广告
                }
                val adRequest = AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter::class.java, extras) // 指定非个性化广告的额外参数
                    .build()
                InterstitialAd.load(
                    activity,
                    intersShowUnitId,
                    adRequest,
                    adLoadCallback
                )
            }
        }
    }

    /**
     * 用于处理插页广告关闭后的回调，通知监听器。
     */
    inner class InterstitialDismissCallback : FullScreenContentCallback() {
        /**
         * Only notifies the listener; it does not clear or reload interstitialAd.
         */
        override fun onAdDismissedFullScreenContent() {
            listener.onAdDismissed()
        }
    }

    /**
     * 加载横幅广告
     * @param activity 广告展示的上下文（如Activity）
     * @param bannerAdViewContainer 广告显示的容器
     * @param windowManager 用于获取设备屏幕尺寸
     * @param loadAndShow 是否加载并显示插页广告
     */
    fun loadBannerAd(
        personalizationType:PersonalizationType,
        activity: Activity,
        bannerAdViewContainer: FrameLayout,
        windowManager: WindowManager,
        loadAndShow: Boolean
    ) {
        // The flag is set only inside the completion callback, so a second call made before
        // initialization finishes also reaches initialize.
        if (!bannerInitialized) {
            // Everything that needs the initialized SDK runs in this completion callback.
            MobileAds.initialize(activity) {
                bannerInitialized = true
                // Interstitial sound is silenced app-wide by setting volume to 0 and muting.
                MobileAds.setAppVolume(0f)
                MobileAds.setAppMuted(true)

                adView = AdView(activity)  // 初始化广告视图
                adViewContainer = bannerAdViewContainer  // 初始化广告容器
                // The view is attached before sizing, because computeAdSize reads the container
                // width.
                adViewContainer.addView(adView)  // 将广告视图添加到容器中
                adView.setAdUnitId("<BANNER_AD_UNIT_ID>")  // 设置广告单元ID
                val adSize = computeAdSize(adViewContainer, activity, windowManager)  // 计算广告尺寸
                adView.setAdSize(adSize)  // 设置广告大小

                // The banner request is sent before any interstitial load starts.
                applyAdRequest(personalizationType)

                // true shows the first interstitial if it arrives within the window; false only
                // preloads one for showNextInterstitial.
                if (loadAndShow) {
                    loadAndShowInterstitial(personalizationType, activity)
                } else {
                    loadInterstitial(personalizationType, activity)
                }
            }
        }
    }

    /**
     * True from a successful preload until its dismissal or the next failed attempt.
     */
    fun hasNextInterstitialAd(): Boolean {
        return nextInterstitialAd != null
    }
}
