/*
 * Supplies argument-free navigation actions that lead from the running destination either back to
 * the ready destination or on to the finished destination.
 */
package navigation.running

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.pellalor.hoel.speaker.cleaner.remove.water.R

class RunningNavigation {
    companion object RunningActions {
        fun toReadyAction(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_navigation_running_to_navigation_ready)
        }

        fun toFinishedAction(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_navigation_running_to_navigation_finished)
        }
    }
}
