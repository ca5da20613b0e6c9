package com.pellalor.hoel.remove.water.speaker.ui.suggestingdonation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

/**
 * Offers three donation amounts and a skip button, and writes the choice into the activity-scoped
 * AdUiState so the host can act on it.
 */
class SuggestingDonationFragment : Fragment() {

    // Shared with the host activity; the suggestion model belongs to this fragment only.
    private val donationViewModel by activityViewModels<AdUiState>()
    private val suggestionViewModel by viewModels<DonateViewModel>()

    private fun selectFirstAmount(v: View) {
        // The chosen amount is stored as index 0, 1 or 2 in clickCount.
        donationViewModel.clickCount.value = 0
    }

    private fun selectSecondAmount(v: View) {
        donationViewModel.clickCount.value = 1
    }

    private fun selectThirdAmount(v: View) {
        donationViewModel.clickCount.value = 2
    }

    /**
     * Logs the analytics event only while a context is attached, but sets interstitialLoaded
     * either way.
     */
    private fun onSkipClicked(v: View) {
        context?.let {
            FirebaseAnalytics.getInstance(it).logEvent("skip", null)
        }
        donationViewModel.interstitialLoaded.value = true
    }

    /**
     * A false value does nothing. Only true shows the verified toast, navigates to the end screen
     * and then sets loading back to false.
     */
    private fun onPremiumActivated(justBecamePremium: Boolean) {
        if (justBecamePremium) {
            showToast(getString(R.string.donate_donation_verified), 0, requireContext())
            findNavController().navigate(DonationNavigation.toReadyAction())
            donationViewModel.loading.value = false
        }
    }

    private fun updateSelectedAmount(adLoaded: Boolean?) {
        // Reads adLoaded.value instead of the argument; from the adLoaded observer both hold the
        // same value.
        suggestionViewModel.donatingLive.value = donationViewModel.adLoaded.value
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding: FragmentSuggestingDonationBinding = DataBindingUtil.inflate(
            layoutInflater, R.layout.fragment_suggesting_donation, container, false
        )
        binding.viewModel = suggestionViewModel
        // Without a lifecycle owner, LiveData bound in the layout would not update the views.
        binding.lifecycleOwner = this
        binding.firstAmount.setOnClickListener { v -> selectFirstAmount(v) }
        binding.secondAmount.setOnClickListener { v -> selectSecondAmount(v) }
        binding.thirdAmount.setOnClickListener { v -> selectThirdAmount(v) }
        binding.skipButton.setOnClickListener { v -> onSkipClicked(v) }

        // Tied to viewLifecycleOwner so observers are dropped with the view and not added twice
        // when it is recreated.
        donationViewModel.loading.observe(viewLifecycleOwner) {
            onPremiumActivated(it)
        }
        donationViewModel.adLoaded.observe(viewLifecycleOwner) {
            updateSelectedAmount(it)
        }
        // donateLabels needs at least three entries, in the order title, button, footer.
        suggestionViewModel.titleLive.value = donationViewModel.donateLabels[0]
        suggestionViewModel.buttonLive.value = donationViewModel.donateLabels[1]
        suggestionViewModel.footerLive.value = donationViewModel.donateLabels[2]

        return binding.root
    }
}
