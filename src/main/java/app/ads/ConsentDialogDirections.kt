package app.ads

import com.pellalor.hoel.speaker.cleaner.remove.water.R
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

/**
 * Private constructor: use the companion factory instead.
 */
class ConsentDialogDirections private constructor() {
    companion object {
        fun actionGlobalConsentDialogFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_global_consentDialogFragment)
        }

        /**
         * Leads from the consent dialog to the finished screen when the sweep ends under it.
         */
        fun navigateToEndOfRunningFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_navigation_consent_dialog_to_navigation_finished)
        }
    }
}
