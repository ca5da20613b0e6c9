/*
 * Shows a donation suggestion screen whose three amount buttons write an index into the
 * activity-scoped AdUiState and whose skip button logs an analytics event and requests the ad
 * step. Its texts come from donateLabels and are copied into the fragment's own DonateViewModel,
 * which the inflated layout binds to. Two observers on the shared state react while the view
 * exists: premiumActivated shows a confirmation toast and navigates on, and purchasePending is
 * mirrored into donatingLive.
 */
package com.pellalor.hoel.remove.water.speaker.ui.suggestingdonation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.ads.AdUiState
import com.pellalor.hoel.speaker.cleaner.remove.water.R
import databinding.FragmentSuggestingDonationBinding
import com.google.firebase.analytics.FirebaseAnalytics
import navigation.donation.DonateViewModel
import navigation.donation.DonationNavigation
import speaker.ui.showToast

class SuggestingDonationFragment : Fragment() {

    // Shared with the host activity; the suggestion model belongs to this fragment only.
    private val adsViewModel by activityViewModels<AdUiState>()
    private val suggestionViewModel by viewModels<DonateViewModel>()

    private fun selectFirstAmount(v: View) {
        // The chosen amount is stored as index 0, 1 or 2 in purchaseIndex.
        adsViewModel.purchaseIndex.value = 0
    }

    private fun selectSecondAmount(v: View) {
        adsViewModel.purchaseIndex.value = 1
    }

    private fun selectThirdAmount(v: View) {
        adsViewModel.purchaseIndex.value = 2
    }

    /**
     * Logs the analytics event only while a context is attached, but sets adStepRequested
     * either way.
     */
    private fun onSkipClicked(v: View) {
        context?.let {
            FirebaseAnalytics.getInstance(it).logEvent("skip", null)
        }
        adsViewModel.adStepRequested.value = true
    }

    private fun onPremiumActivated(justBecamePremium: Boolean) {
        if (justBecamePremium) {
            showToast(getString(R.string.donate_donation_verified), Toast.LENGTH_SHORT, requireContext())
            findNavController().navigate(DonationNavigation.toReadyAction())
            // Clearing the flag after navigating keeps the event from firing twice: LiveData hands
            // its latest value to each new observer, so a true left in place would show the toast
            // and navigate again when this view is recreated.
            adsViewModel.premiumActivated.value = false
        }
    }

    private fun updatePendingIndicator(pending: Boolean?) {
        // Reads purchasePending.value instead of the argument; from its observer both hold the
        // same value.
        suggestionViewModel.donatingLive.value = adsViewModel.purchasePending.value
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding: FragmentSuggestingDonationBinding = DataBindingUtil.inflate(
            layoutInflater, R.layout.fragment_suggesting_donation, container, false
        )
        binding.viewModel = suggestionViewModel
        // Without a lifecycle owner the binding would not observe the LiveData fields set below,
        // so the title, button, footer and pending state would not reach the layout.
        binding.lifecycleOwner = this
        binding.firstAmount.setOnClickListener { v -> selectFirstAmount(v) }
        binding.secondAmount.setOnClickListener { v -> selectSecondAmount(v) }
        binding.thirdAmount.setOnClickListener { v -> selectThirdAmount(v) }
        binding.skipButton.setOnClickListener { v -> onSkipClicked(v) }

        // Observing with viewLifecycleOwner ties each observer to this view, so recreating the
        // view does not stack extra observers on the shared state.
        adsViewModel.premiumActivated.observe(viewLifecycleOwner) {
            onPremiumActivated(it)
        }
        adsViewModel.purchasePending.observe(viewLifecycleOwner) {
            updatePendingIndicator(it)
        }
        // Label positions are fixed: 0 is the title, 1 the button text and 2 the footer.
        suggestionViewModel.titleLive.value = adsViewModel.donateLabels[0]
        suggestionViewModel.buttonLive.value = adsViewModel.donateLabels[1]
        suggestionViewModel.footerLive.value = adsViewModel.donateLabels[2]

        return binding.root
    }
}
