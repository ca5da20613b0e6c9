/*
 * Shows the closing screen, which can play a short music clip and offers premium and finish
 * buttons. Tapping the play button toggles the clip, and PlaybackViewModel.playing is bound to the
 * layout so the UI reflects the current state. The premium and finish buttons stop the clip, then
 * raise flags in the activity-scoped AdUiState so the host can move on. The player is released
 * when the view is destroyed.
 */
package com.pellalor.hoel.remove.water.speaker.ui.finished

import android.graphics.drawable.AnimatedVectorDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import app.ads.AdUiState
import com.pellalor.hoel.speaker.cleaner.remove.water.R
import databinding.FragmentFinishedBinding
import com.google.firebase.analytics.FirebaseAnalytics
import playback.PlaybackViewModel

class FinishedFragment : Fragment() {

    /**
     * Fragment-scoped, so the playing state lasts only as long as this fragment.
     */
    private val viewModel: PlaybackViewModel by viewModels()

    private var mediaPlayer: MediaPlayer? = null

    private val adsViewModel: AdUiState by activityViewModels()

    /**
     * Resets playing when the clip ends by itself, so the bound UI shows it stopped.
     */
    private fun onPlaybackCompleted(mediaPlayer: MediaPlayer) {
        viewModel.playing.value = false
    }

    private fun onPremiumClick(view: View) {
        mediaPlayer?.stop()
        viewModel.playing.value = false
        // The fragment does not navigate itself; it only flags the request for observers of the
        // shared state.
        adsViewModel.adStepRequested.value = true
    }

    private fun onFinishedClick(view: View) {
        mediaPlayer?.stop()
        viewModel.playing.value = false
        if(context != null) {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
            firebaseAnalytics.logEvent("finished_success", null)
        }
        adsViewModel.finishClicked.value = true

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val binding: FragmentFinishedBinding = DataBindingUtil.inflate(layoutInflater, R.layout.fragment_finished, container, false)
        binding.viewModel = viewModel
        binding.lifecycleOwner = this

        binding.playButton.setOnClickListener{ view: View ->
            if(viewModel.playing.value!!){
                mediaPlayer?.stop()
                viewModel.playing.value = false
            }
            else {
                // Frees the previous player's native resources before replacing it.
                mediaPlayer?.release()
                mediaPlayer = MediaPlayer.create(context, R.raw.bensound_theelevatorbossanova_short)
                mediaPlayer?.setOnCompletionListener(this::onPlaybackCompleted)
                mediaPlayer?.start()
                viewModel.playing.value = true
            }
        }
        binding.premiumButton.setOnClickListener{ view: View ->
            onPremiumClick(view)
        }
        binding.finishButton.setOnClickListener { view: View ->
            onFinishedClick(view)
        }
        try {
            // If the drawable is not an AnimatedVectorDrawable, the cast throws, the exception is
            // ignored and the background stays static.
            val backgroundDrawable = binding.backgroundAnimation.drawable as AnimatedVectorDrawable
            backgroundDrawable.start()
        } catch (_: Exception) {}
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resetting playing makes a recreated view start in the stopped state.
        mediaPlayer?.release()
        viewModel.playing.value = false
    }
}
