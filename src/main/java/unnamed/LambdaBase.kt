package unnamed

import java.io.Serializable
import kotlin.jvm.internal.Reflection

/**
 * Base for lambda objects; arity and toString follow Kotlin lambda rendering.
 */
internal abstract class LambdaBase<out R>(override val arity: Int) : KFunctionMarker<R>, Serializable {
    override fun toString(): String = Reflection.renderLambdaToString(this)
}
