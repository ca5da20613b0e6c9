package finished

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.pellalor.hoel.speaker.cleaner.remove.water.R

class FinishedNavigation {
    companion object FinishedActions {
        /**
         * Premium users go from the finished screen straight back to the ready screen.
         */
        fun actionPremium(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_navigation_finished_to_navigation_ready)
        }

        /**
         * Other users see the donation suggestion first.
         */
        fun actionStandard(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_navigation_finished_to_navigation_suggesting_donation)
        }
    }
}
