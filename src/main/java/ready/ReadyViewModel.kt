package ready

import androidx.lifecycle.ViewModel
import speaker.ui.NonNullLiveData

class ReadyViewModel : ViewModel() {
    /**
     * Set true by the Start button, through the fragment_ready binding.
     */
    val shouldStartService = NonNullLiveData(false)
}
