/*
 * Holds ad and purchase state in a ViewModel, so the values outlast configuration changes.
 * Observers watch the NonNullLiveData fields, while the plain var flags are read and set directly.
 */
package app.ads

import model.AdsChoice
import androidx.lifecycle.ViewModel
import speaker.ui.NonNullLiveData

/**
 * UI 状态聚合类，用于持有各种 UI 状态的 LiveData 或其他状态变量。
 */
class AdUiState : ViewModel() {
    val premiumActivated = NonNullLiveData(false)  // 刚成为高级用户
    val purchasePending = NonNullLiveData(false) // 购买待处理
    val adStatus = NonNullLiveData(AdsChoice.NONE) // 广告状态
    val adStepRequested = NonNullLiveData(false) // 请求展示插页广告后继续
    val adStepDone = NonNullLiveData(false) // 广告步骤完成，离开当前页面
    val finishClicked = NonNullLiveData(false) // 点击了完成按钮

    // 捐赠文本
    val donateLabels = arrayOf("Donate", "Donate", "Donate")

    // 初始值为 -1
    val purchaseIndex = NonNullLiveData(-1)

    var interstitialShown = false
    var bannerRequested = false
    var consentPending = false
}
