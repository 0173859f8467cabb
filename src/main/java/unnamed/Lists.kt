/*
 * Exposes Collections.singletonList as a static helper that returns an immutable one-element list.
 */
package unnamed

import java.util.Collections

object Lists{
    @JvmStatic
    fun <T:Any?>singletonList2(t: T): List<T>{
        return Collections.singletonList(t)
    }
}
