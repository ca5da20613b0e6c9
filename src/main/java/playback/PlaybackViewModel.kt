package playback

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class PlaybackViewModel : ViewModel() {
    /**
     * Whether the music is playing; the play button's word follows it through the binding.
     */
    val playing = MutableLiveData(false)
}
