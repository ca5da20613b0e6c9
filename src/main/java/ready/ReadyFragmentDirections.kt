package ready

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.pellalor.hoel.speaker.cleaner.remove.water.R

class ReadyFragmentDirections {
    companion object ReadyActions {
        /**
         * Leads from the ready screen to the running screen, with no arguments.
         */
        fun navigateToRunningFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_navigation_ready_to_navigation_running)
        }
    }
}
