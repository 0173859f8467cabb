/*
 * A coroutine Job that can also take ExtendedJob children through attachChild.
 */
package unnamed

import kotlinx.coroutines.Job

interface ParentJob : Job {

    fun attachChild(child: ExtendedJob)

}
