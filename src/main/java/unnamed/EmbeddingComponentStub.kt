/*
 * Declares an ActivityEmbeddingComponent implementation whose body adds no members.
 */
package unnamed

import androidx.window.extensions.embedding.ActivityEmbeddingComponent

class EmbeddingComponentStub : ActivityEmbeddingComponent {
}
