/*
 * Holds observable donation-screen state: a donating flag that starts false and three texts that
 * all start as "Donate".
 */
package navigation.donation

import androidx.lifecycle.ViewModel
import speaker.ui.NonNullLiveData

class DonateViewModel : ViewModel() {
    val donatingLive = NonNullLiveData(false)
    val titleLive = NonNullLiveData("Donate")
    val buttonLive = NonNullLiveData("Donate")
    val footerLive = NonNullLiveData("Donate")
}
