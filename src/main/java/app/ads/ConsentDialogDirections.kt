package app.ads

import com.pellalor.hoel.speaker.cleaner.remove.water.R
import o0.q_2

/**
 * Private constructor: use the companion factory instead.
 */
class ConsentDialogDirections private constructor() {
    companion object {
        fun actionGlobalConsentDialogFragment(): q_2 {
            return o0.a_2(R.id.action_global_consentDialogFragment)
        }
    }
}
