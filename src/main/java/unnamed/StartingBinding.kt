package unnamed

import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textview.MaterialTextView

/**
 * The views of the launch screen (layout activity_starting), looked up by StartingActivity
 * itself: the loading bar and the version line.
 */
class StartingBinding(
    val root: ConstraintLayout,
    val pbLoading: ProgressBar,
    val appName: MaterialTextView
)
