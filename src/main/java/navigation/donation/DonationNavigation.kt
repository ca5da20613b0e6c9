/*
 * Supplies the argument-free navigation action that leads from the donation-suggesting destination
 * to the ready destination.
 */
package navigation.donation

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.pellalor.hoel.speaker.cleaner.remove.water.R

class DonationNavigation {
    companion object DonationActions {
        fun toReadyAction(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_navigation_suggesting_donation_to_navigation_ready)
        }
    }
}
