/*
 * Shows a consent dialog that makes the user choose personalized ads, non-personalized ads or
 * premium, then reports that choice through the activity-scoped AdUiState. Building the dialog
 * clears the pending-consent flag. Each button records the choice in adsChoice and dismisses the
 * dialog. onDismiss then publishes adsChoice to adStatus, so observers of the shared view model
 * learn the result only after the dialog closes.
 */
package com.pellalor.hoel.remove.water.speaker.ui.consent

import model.AdsChoice
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import app.ads.AdUiState
import com.pellalor.hoel.speaker.cleaner.remove.water.R
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.analytics.FirebaseAnalytics

class ConsentDialogFragment : DialogFragment() {
    private val adsViewModel: AdUiState by activityViewModels()
    /**
     * Stays NONE unless a button is pressed, so a dismissal that skips the buttons publishes NONE.
     */
    private var adsChoice: AdsChoice = AdsChoice.NONE

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (activity == null) {
            throw IllegalStateException("Activity cannot be null")
        }

        // Cleared as soon as the dialog is built, before the user has chosen anything.
        this.adsViewModel.consentPending = false

        val builder = MaterialAlertDialogBuilder(activity!!)
        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.fragment_consent, null)
        val privacyPolicyLink = view.findViewById<TextView>(R.id.consent_privacy_policy_text)
        // Opens the privacy policy in whatever activity handles ACTION_VIEW for the URI, such as a
        // browser.
        privacyPolicyLink.setOnClickListener { link: View? ->

            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/privacy-policy.html"))
            // check if can resolve current intent to avoid crash
            if (intent.resolveActivity(requireActivity().packageManager) != null) {
                startActivity(intent)
            } else {
                // When nothing can handle the intent, the tap only logs an analytics event, and
                // only while the fragment still has a context.
                if (context != null) {
                    val firebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
                    firebaseAnalytics.logEvent("error_resolve_activity_null", null)
                }
            }
        }

        val personalizedAdsButton = view.findViewById<Button>(R.id.consent_personalized_ads_button)
        personalizedAdsButton.setOnClickListener { button: View? ->
            ConsentInformation.getInstance(context).consentStatus = ConsentStatus.PERSONALIZED
            adsChoice = AdsChoice.PERSONALIZED
            dismiss()
        }
        val nonPersonalizedAdsButton = view.findViewById<Button>(R.id.consent_non_personalized_ads_button)
        nonPersonalizedAdsButton.setOnClickListener { button: View? ->
            ConsentInformation.getInstance(context).consentStatus = ConsentStatus.NON_PERSONALIZED
            adsChoice = AdsChoice.NON_PERSONALIZED
            dismiss()
        }
        val premiumButton = view.findViewById<Button>(R.id.consent_premium_button)
        premiumButton.setOnClickListener { button: View? ->
            adsChoice = AdsChoice.PREMIUM
            dismiss()
        }

        val dialog = builder.setView(view).create()
        // Back presses and outside touches cannot close the dialog, so in practice one of the
        // three buttons ends it.
        this.isCancelable = false
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, not only after a button press.
        this.adsViewModel.adStatus.value = adsChoice
    }
}
