/*
 * Two-argument function object that compares its arguments using Kotlin equality.
 */
package unnamed

import kotlin.jvm.internal.Lambda

internal object EqualityFunction : Function2<Any?, Any?, Boolean>, Lambda<Boolean>(2) {

    override fun invoke(arg1: Any?, arg2: Any?): Boolean = arg1 == arg2

}
