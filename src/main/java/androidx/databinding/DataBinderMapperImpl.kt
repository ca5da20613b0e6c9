/*
 * Maps layout ids and root-view tags to the four binding classes and back. getDataBinder takes an
 * inflated root and its layout id, checks that the root's tag reads layout/<name>_0 and builds the
 * matching binding, throwing on any other tag. getLayoutId goes from a tag back to the layout id,
 * and convertBrIdToString names a BR variable id; both give 0 or null for anything unknown.
 */
package androidx.databinding

import android.view.View
import com.pellalor.hoel.speaker.cleaner.remove.water.R
import databinding.BR
import databinding.FragmentFinishedBinding
import databinding.FragmentReadyBinding
import databinding.FragmentRunningBinding
import databinding.FragmentSuggestingDonationBinding

/**
 * DataBindingUtil creates this class by name: it maps each bound layout to its binding class.
 */
class DataBinderMapperImpl : DataBinderMapper() {

    /**
     * An id not listed here gives null, so no binding is made for it. A listed id whose root
     * carries another tag throws IllegalArgumentException naming the tag it got; for example, a
     * null tag on fragment_ready reads "Received: null".
     */
    override fun getDataBinder(bindingComponent: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? {
        val tag = view.tag
        return when (layoutId) {
            R.layout.fragment_ready ->
                if (tag == "layout/fragment_ready_0") FragmentReadyBinding(bindingComponent, view)
                else throw IllegalArgumentException("The tag for fragment_ready is invalid. Received: $tag")
            R.layout.fragment_running ->
                if (tag == "layout/fragment_running_0") FragmentRunningBinding(bindingComponent, view)
                else throw IllegalArgumentException("The tag for fragment_running is invalid. Received: $tag")
            R.layout.fragment_finished ->
                if (tag == "layout/fragment_finished_0") FragmentFinishedBinding(bindingComponent, view)
                else throw IllegalArgumentException("The tag for fragment_finished is invalid. Received: $tag")
            R.layout.fragment_suggesting_donation ->
                if (tag == "layout/fragment_suggesting_donation_0") FragmentSuggestingDonationBinding(bindingComponent, view)
                else throw IllegalArgumentException("The tag for fragment_suggesting_donation is invalid. Received: $tag")
            else -> null
        }
    }

    /**
     * Only layouts with a merge root bind several views; there are none.
     */
    override fun getDataBinder(bindingComponent: DataBindingComponent?, views: Array<View>, layoutId: Int): ViewDataBinding? =
        null

    /**
     * Unknown or null tags give 0, which names no layout.
     */
    override fun getLayoutId(tag: String?): Int =
        when (tag) {
            "layout/fragment_ready_0" -> R.layout.fragment_ready
            "layout/fragment_running_0" -> R.layout.fragment_running
            "layout/fragment_finished_0" -> R.layout.fragment_finished
            "layout/fragment_suggesting_donation_0" -> R.layout.fragment_suggesting_donation
            else -> 0
        }

    /**
     * Follows the numbering in BR: 0 is _all, 1 speakerModel, 2 viewModel; any other id gives
     * null.
     */
    override fun convertBrIdToString(id: Int): String? =
        when (id) {
            BR._all -> "_all"
            BR.speakerModel -> "speakerModel"
            BR.viewModel -> "viewModel"
            else -> null
        }
}
