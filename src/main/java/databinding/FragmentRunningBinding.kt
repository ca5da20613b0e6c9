/*
 * Binds fragment_running to a RunningViewModel: the progress bar shows speakerModel.levelLive and
 * the Stop button calls stopByUser. mapBindings fills four slots from binding tags and
 * viewsWithIds. Each rebind registers levelLive again as observed field 0, so its changes mark the
 * binding dirty.
 */
package databinding

import android.util.SparseIntArray
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.databinding.DataBindingComponent
import com.pellalor.hoel.speaker.cleaner.remove.water.R
import navigation.running.RunningViewModel

/**
 * Binding of fragment_running. Bindings: 0 the root, 1 the progress bar (binding_1), 2 the Stop
 * button (binding_2), 3 animation_image. Observed field 0: speakerModel.levelLive.
 */
class FragmentRunningBinding private constructor(
    bindingComponent: DataBindingComponent?,
    root: View,
    bindings: Array<Any?>
) : LayoutBinding(bindingComponent, root, 1) {

    constructor(bindingComponent: DataBindingComponent?, root: View) :
            this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, viewsWithIds))

    @JvmField
    val progressBar: ProgressBar = bindings[1] as ProgressBar

    @JvmField
    val stopButton: Button = bindings[2] as Button

    @JvmField
    val animationImage: ImageView = bindings[3] as ImageView

    var speakerModel: RunningViewModel? = null
        set(value) {
            field = value
            invalidateAll()
        }

    init {
        root.tag = null
        progressBar.tag = null
        stopButton.tag = null
        setRootTag(root)
        // The listener reads speakerModel only when clicked, so it uses a model set later and does
        // nothing while the model is null.
        stopButton.setOnClickListener { speakerModel?.stopByUser() }
        invalidateAll()
    }

    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        if (variableId == BR.speakerModel) {
            speakerModel = variable as RunningViewModel?
            return true
        }
        return false
    }

    override fun bindViews() {
        val levelLive = speakerModel?.levelLive
        updateLiveDataRegistration(0, levelLive)
        // A null model or a null level shows 0.
        progressBar.progress = levelLive?.value ?: 0
    }

    companion object {
        private val viewsWithIds = SparseIntArray().apply {
            // Only animation_image is found by id; the progress bar and the Stop button come from
            // their binding tags.
            put(R.id.animation_image, 3)
        }
    }
}
