package speaker.ui

import app.ads.AdUiState
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy

abstract class ViewModelFragment : Fragment() {
    abstract val speakerModel: BaseViewModel

    /**
     * Scoped to the activity, so every fragment in it reads and clears the same interstitialShown
     * flag.
     */
    private val adVm: AdUiState
        get() = createViewModelLazy(
            AdUiState::class,
            storeProducer = { requireActivity().viewModelStore },
            factoryProducer = { requireActivity().defaultViewModelProviderFactory },
            extrasProducer = { requireActivity().defaultViewModelCreationExtras }
        ).value

    private fun stopPlayback() {
        speakerModel.stop()
    }

    /**
     * onResume always follows onStart, so playback is stopped again on every resume whatever the
     * flag says.
     */
    override fun onStart() {
        super.onStart()
        // When the shared ad state is flagged, stop the sound and clear the flag.
        if (adVm.interstitialShown) {
            stopPlayback()
            adVm.interstitialShown = false
        }
    }

    override fun onResume() {
        super.onResume()
        // Stop the audio whenever the fragment resumes.
        stopPlayback()
    }
}
