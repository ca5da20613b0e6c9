package app.ads

import model.AdsChoice
import androidx.lifecycle.ViewModel
import speaker.ui.NonNullLiveData

/**
 * UI 状态聚合类，用于持有各种 UI 状态的 LiveData 或其他状态变量。
 */
class AdUiState : ViewModel() {
    val loading = NonNullLiveData(false)  // 加载状态
    val adLoaded = NonNullLiveData(false) // 广告加载完成
    val adStatus = NonNullLiveData(AdsChoice.NONE) // 广告状态
    val interstitialLoaded = NonNullLiveData(false) // 插页广告加载完成
    val bannerLoaded = NonNullLiveData(false) // 横幅广告加载完成
    val dismissed = NonNullLiveData(false) // 广告被关闭

    // 捐赠文本
    val donateLabels = arrayOf("Donate", "Donate", "Donate")

    // 初始值为 -1
    val clickCount = NonNullLiveData(-1)

    /**
     * Unlike the LiveData fields above, these plain flags are not observable, so changing them
     * notifies no observer.
     */
    var ready = false
    var paused = false
    var rewardEarned = false
}
