package unnamed

import java.io.Serializable
import kotlin.jvm.internal.Reflection

/**
 * Base for lambda objects; arity and toString follow Kotlin lambda rendering.
 */
typealias LambdaBase<R> = kotlin.jvm.internal.Lambda<R>
