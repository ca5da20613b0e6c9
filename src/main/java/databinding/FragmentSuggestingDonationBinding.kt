/*
 * Binds fragment_suggesting_donation to a DonateViewModel. The three amount buttons show
 * titleLive, buttonLive and footerLive, and pending_indicator is visible only while donatingLive
 * is true. These four LiveData are observed fields 0 to 3, matching the count of 4 passed to
 * LayoutBinding. A change in any of them marks the binding dirty, and the next rebind sets all the
 * views again.
 */
package databinding

import android.util.SparseIntArray
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.databinding.DataBindingComponent
import com.pellalor.hoel.speaker.cleaner.remove.water.R
import navigation.donation.DonateViewModel

/**
 * Binding of fragment_suggesting_donation. Bindings: 0 the root, 1 first_amount (binding_1), 2
 * second_amount (binding_2), 3 third_amount (binding_3), 4 pending_indicator (binding_4), 5
 * skip_button. Observed fields: 0 titleLive, 1 buttonLive, 2 footerLive, 3 donatingLive.
 */
class FragmentSuggestingDonationBinding private constructor(
    bindingComponent: DataBindingComponent?,
    root: View,
    bindings: Array<Any?>
) : LayoutBinding(bindingComponent, root, 4) {

    /**
     * 6 slots: the root, four tagged views, and skip_button found by id.
     */
    constructor(bindingComponent: DataBindingComponent?, root: View) :
            this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, viewsWithIds))

    @JvmField
    val firstAmount: Button = bindings[1] as Button

    @JvmField
    val secondAmount: Button = bindings[2] as Button

    @JvmField
    val thirdAmount: Button = bindings[3] as Button

    @JvmField
    val pendingIndicator: ProgressBar = bindings[4] as ProgressBar

    @JvmField
    val skipButton: Button = bindings[5] as Button

    var viewModel: DonateViewModel? = null
        set(value) {
            field = value
            invalidateAll()
        }

    init {
        root.tag = null
        firstAmount.tag = null
        secondAmount.tag = null
        thirdAmount.tag = null
        pendingIndicator.tag = null
        setRootTag(root)
        invalidateAll()
    }

    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        if (variableId == BR.viewModel) {
            viewModel = variable as DonateViewModel?
            return true
        }
        return false
    }

    override fun bindViews() {
        val model = viewModel
        // Each field id must stay below the field count of 4. A null model clears all four
        // registrations.
        updateLiveDataRegistration(0, model?.titleLive)
        updateLiveDataRegistration(1, model?.buttonLive)
        updateLiveDataRegistration(2, model?.footerLive)
        updateLiveDataRegistration(3, model?.donatingLive)
        firstAmount.text = model?.titleLive?.value
        secondAmount.text = model?.buttonLive?.value
        thirdAmount.text = model?.footerLive?.value
        // A null model or a null or false donatingLive hides the indicator with GONE; with a null
        // model, the three texts become null as well.
        pendingIndicator.visibility = if (model?.donatingLive?.value == true) View.VISIBLE else View.GONE
    }

    companion object {
        private val viewsWithIds = SparseIntArray().apply {
            put(R.id.skip_button, 5)
        }
    }
}
