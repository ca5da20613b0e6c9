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

    var stoppedByUser = false
    override fun stop() {
        stoppedByUser = false
        SweepPlayer.stopRequested = true
    }

    /**
     * Records the progress at this moment and sets stoppedByUser, then asks the player to stop.
     */
    fun stopByUser() {
        lastLevel = levelLive.value
        stoppedByUser = true
        SweepPlayer.stopRequested = true
    }
}
