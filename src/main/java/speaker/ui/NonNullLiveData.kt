/*
 * LiveData created with a value. Its getValue throws instead of returning null.
 */
package speaker.ui

import androidx.lifecycle.MutableLiveData

class NonNullLiveData<T : Any>(initialValue: T) : MutableLiveData<T>(initialValue) {
    override fun getValue(): T = super.getValue()!!
}
