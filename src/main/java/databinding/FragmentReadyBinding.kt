package databinding

import android.view.View
import android.widget.Button
import androidx.databinding.DataBindingComponent
import ready.ReadyViewModel

/**
 * Binding of fragment_ready. Bindings: 0 the root, 1 the Start button (binding_1).
 */
class FragmentReadyBinding private constructor(
    bindingComponent: DataBindingComponent?,
    root: View,
    bindings: Array<Any?>
) : LayoutBinding(bindingComponent, root, 0) {

    constructor(bindingComponent: DataBindingComponent?, root: View) :
            this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, null))

    @JvmField
    val startButton: Button = bindings[1] as Button

    var viewModel: ReadyViewModel? = null
        set(value) {
            field = value
            invalidateAll()
        }

    init {
        root.tag = null
        startButton.tag = null
        setRootTag(root)
        startButton.setOnClickListener { viewModel?.shouldStartService?.value = true }
        invalidateAll()
    }

    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        if (variableId == BR.viewModel) {
            viewModel = variable as ReadyViewModel?
            return true
        }
        return false
    }

    /**
     * The click listener, set once above, reads the view model when clicked: nothing to set here.
     */
    override fun bindViews() {
    }
}
