package navigation.running

import app.audio.SweepPlayer
import sweep.SweepStatus
import speaker.ui.BaseViewModel
import speaker.ui.NonNullLiveData

class RunningViewModel : BaseViewModel() {
    val levelLive: NonNullLiveData<Int> = SweepPlayer.progress
    val statusLive: NonNullLiveData<SweepStatus> = SweepPlayer.state

    var lastLevel: Int = 0
        private set

    var isDone = false
    override fun stop() {
        isDone = false
        SweepPlayer.stopRequested = true
    }

    /**
     * Records the progress at this moment and sets isDone, then asks the player to stop.
     */
    fun start() {
        lastLevel = levelLive.value
        isDone = true
        SweepPlayer.stopRequested = true
    }
}
