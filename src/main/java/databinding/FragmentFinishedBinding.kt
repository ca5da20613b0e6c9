/*
 * Binds fragment_finished to a PlaybackViewModel, so the play button's text follows
 * viewModel.playing. mapBindings fills a five-slot array from the views' binding tags and from
 * viewsWithIds, and the constructor casts each slot to its view. A change of viewModel or of the
 * observed LiveData marks the binding dirty, and the next rebind runs bindViews.
 */
package databinding

import android.util.SparseIntArray
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.databinding.DataBindingComponent
import com.pellalor.hoel.speaker.cleaner.remove.water.R
import playback.PlaybackViewModel

/**
 * Binding of fragment_finished. Bindings: 0 the root, 1 play_button (binding_1), 2
 * background_animation, 3 premium_button, 4 finish_button. Observed field 0: viewModel.playing.
 */
class FragmentFinishedBinding private constructor(
    bindingComponent: DataBindingComponent?,
    root: View,
    bindings: Array<Any?>
) : LayoutBinding(bindingComponent, root, 1) {

    /**
     * 5 is the slot count: the root, play_button and the three views found by id.
     */
    constructor(bindingComponent: DataBindingComponent?, root: View) :
            this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, viewsWithIds))

    @JvmField
    val playButton: Button = bindings[1] as Button

    @JvmField
    val backgroundAnimation: ImageView = bindings[2] as ImageView

    @JvmField
    val premiumButton: Button = bindings[3] as Button

    @JvmField
    val finishButton: Button = bindings[4] as Button

    var viewModel: PlaybackViewModel? = null
        set(value) {
            field = value
            invalidateAll()
        }

    init {
        // Clears the tags that mapBindings read, then setRootTag links the root view to this
        // binding.
        root.tag = null
        playButton.tag = null
        setRootTag(root)
        invalidateAll()
    }

    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        if (variableId == BR.viewModel) {
            viewModel = variable as PlaybackViewModel?
            return true
        }
        return false
    }

    override fun bindViews() {
        val playing = viewModel?.playing
        // Observes playing as field 0, the only field the count of 1 allows; a null model drops
        // the registration. A change of playing later triggers a rebind.
        updateLiveDataRegistration(0, playing)
        playButton.setText(if (playing?.value == true) R.string.finished_stop else R.string.finished_play)
    }

    companion object {
        private val viewsWithIds = SparseIntArray().apply {
            put(R.id.background_animation, 2)
            put(R.id.premium_button, 3)
            put(R.id.finish_button, 4)
        }
    }
}
