/*
 * Runs the sweep screen: it binds RunningViewModel as speakerModel, resets the player state and
 * level, starts the animation and reacts to changes in statusLive. On COMPLETED it navigates to
 * the finished screen from either the running destination or the consent dialog. On ABORTED it
 * either raises an activity-scoped ad flag or returns to the ready screen, then clears
 * stoppedByUser.
 */
package com.pellalor.hoel.remove.water.speaker.ui.running

import app.ads.AdUiState
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.get
import speaker.ui.BaseViewModel
import speaker.ui.ViewModelFragment
import com.pellalor.hoel.speaker.cleaner.remove.water.R
import app.ads.ConsentDialogDirections
import databinding.FragmentRunningBinding
import app.audio.SweepPlayer
import navigation.running.RunningNavigation
import navigation.running.RunningViewModel
import sweep.SweepStatus

class RunningFragment : ViewModelFragment() {
    
    private val sessionViewModel: RunningViewModel by viewModels()
    /**
     * Scoped to the activity, so this flag is shared with other fragments of the same activity
     * rather than owned by this screen.
     */
    private val adsViewModel: AdUiState by activityViewModels()
    /**
     * Overrides the parent's property and is only assigned in onCreateView.
     */
    override lateinit var speakerModel: BaseViewModel

    /**
     * A null status or any status other than the two below changes nothing.
     */
    private fun onRunStateChanged(fragment: RunningFragment, status: SweepStatus?) {
        when (status) {
            SweepStatus.COMPLETED -> {
                // If the current destination is neither the running screen nor the consent dialog,
                // COMPLETED triggers no navigation.
                if (fragment.findNavController().currentDestination == fragment.findNavController()
                        .graph[R.id.navigation_running]) {
                    fragment.findNavController().navigate(RunningNavigation.toFinishedAction())
                } else if (fragment.findNavController().currentDestination == fragment.findNavController()
                        .graph[R.id.navigation_consent_dialog]) {
                    // When the consent dialog is on top, the dialog's own action is used to reach
                    // the same end screen.
                    fragment.findNavController().navigate(ConsentDialogDirections.navigateToEndOfRunningFragment())
                }

            }
            SweepStatus.ABORTED -> {
                // After an abort with lastLevel above 500 and stoppedByUser set, this uses
                // adStepRequested instead of going back to the ready screen.
                if (fragment.sessionViewModel.lastLevel > 500 && fragment.sessionViewModel.stoppedByUser) {
                    fragment.adsViewModel.adStepRequested.value = true
                } else {
                    // This navigation is not guarded by a destination check, unlike the COMPLETED
                    // branch.
                    fragment.findNavController().navigate(RunningNavigation.toReadyAction())
                }
                // stoppedByUser is cleared after either branch, so a later abort is judged on its
                // own.
                if (fragment.sessionViewModel.stoppedByUser) {
                    fragment.sessionViewModel.stoppedByUser = false
                }
            }
            else -> {}
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The lateinit speakerModel has to be assigned first, because reading it earlier throws.
        speakerModel = sessionViewModel
        val binding: FragmentRunningBinding =
            DataBindingUtil.inflate(
                layoutInflater,
                R.layout.fragment_running,
                container,
                false
            )
        binding.apply {
            // Inside apply this sets the layout's own speakerModel variable, not the fragment
            // property.
            speakerModel = sessionViewModel
            lifecycleOwner = this@RunningFragment
        }
        // Resets the player's shared state and the displayed level to their starting values every
        // time the view is created.
        SweepPlayer.state.value = SweepStatus.UNDEFINED
        sessionViewModel.levelLive.value = 0
        sessionViewModel.statusLive.observe(viewLifecycleOwner) {
            onRunStateChanged(this, it)
        }
        // Starts the animated drawable
        try {
            // If the drawable is missing or of another type, the cast throws and the catch below
            // swallows it.
            val drawable = binding.animationImage.drawable as AnimatedVectorDrawable
            drawable.start()
        } catch (e: Exception) {
            // Failures to start the animation are ignored
        }
        return binding.root
    }

}
