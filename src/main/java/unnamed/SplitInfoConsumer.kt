package unnamed

import android.annotation.SuppressLint
import androidx.window.embedding.EmbeddingAdapter
import androidx.window.extensions.embedding.SplitInfo as EmbeddingSplitInfo
import java.util.function.Consumer

// Converts the extension's split info list and forwards it to the callback
@SuppressLint("NewApi")
class SplitInfoConsumer(
    val splitInfoCallback: EmbeddingInterface.SplitInfoCallback,
    val adapter: EmbeddingAdapter
) : Consumer<Any?> {
    override fun accept(value: Any?) {
        // Only the List type is checked here at runtime; a wrong element type surfaces later,
        // inside translate.
        val consumedSplitInfos = value as List<EmbeddingSplitInfo>
        splitInfoCallback.onSplitInfoChanged(adapter.translate(consumedSplitInfos))
    }
}
