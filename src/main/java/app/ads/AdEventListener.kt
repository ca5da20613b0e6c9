package app.ads

/**
 * 广告事件监听器接口，用于处理广告相关事件的回调。
 */
interface AdEventListener {
    
    /** 广告关闭时触发的回调方法。 */
    fun onAdDismissed()

    /** 广告加载失败时触发的回调方法。 */
    fun onAdFailedToLoad()

    /** 预加载的插页广告关闭后、重新加载前触发的回调方法。 */
    fun onAdCompleted()
}
