/*
 * Base view model that requires each subclass to implement stop().
 */
package speaker.ui

import androidx.lifecycle.ViewModel

abstract class BaseViewModel : ViewModel() {
    abstract fun stop()
}
