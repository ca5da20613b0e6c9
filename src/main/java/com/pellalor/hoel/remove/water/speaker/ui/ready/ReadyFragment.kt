/*
 * Shows the ready screen bound to ReadyViewModel and, when the view model's shouldStartService
 * flag turns true, starts the speaker-cleaner service and moves to the running screen. The flag is
 * observed for the view's lifetime and is set back to false after each true value is handled, so
 * the same request is not acted on twice.
 */
package com.pellalor.hoel.remove.water.speaker.ui.ready

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.get
import speaker.ui.startService
import speaker.ui.RequestType
import com.pellalor.hoel.speaker.cleaner.remove.water.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import databinding.FragmentReadyBinding
import ready.ReadyFragmentDirections
import ready.ReadyViewModel

class ReadyFragment : Fragment() {
    
    private val readyViewModel: ReadyViewModel by viewModels()

    /**
     * Takes the fragment explicitly and ignores false values.
     */
    private fun onShouldStartServiceChanged(fragment: ReadyFragment, shouldStartService: Boolean) {
        if (shouldStartService) {
            // Navigate only while this screen is still the current destination
            if (fragment.findNavController().currentDestination == fragment.findNavController()
                    .graph[R.id.navigation_ready]) {
                // The service is started before navigating, so the running screen opens with the
                // service already requested.
                startService(fragment.requireContext(), RequestType.SPEAKERCLEANER)
                fragment.findNavController().navigate(ReadyFragmentDirections.navigateToRunningFragment())
            } else {
                // If the destination is not the ready screen, nothing starts: an analytics event
                // is logged only while a context is still attached.
                fragment.context?.let {
                    FirebaseAnalytics.getInstance(it).logEvent("error_destination_unknown", null)
                }
                // The Crashlytics key is set even when no context is available.
                FirebaseCrashlytics.getInstance().setCustomKey("DEST_UNKNOWN_BUG", true)
            }
            // This reset runs in both branches, so a request that arrives while another
            // destination is shown is dropped rather than retried.
            fragment.readyViewModel.shouldStartService.value = false
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding: FragmentReadyBinding = DataBindingUtil.inflate(layoutInflater, R.layout.fragment_ready, container, false)
        binding.apply {
            viewModel = readyViewModel
            lifecycleOwner = this@ReadyFragment
        }
        // Observing with viewLifecycleOwner stops delivery when the view is destroyed.
        readyViewModel.shouldStartService.observe(viewLifecycleOwner) {
            onShouldStartServiceChanged(this, it)
        }
        return binding.root
    }

}
