package unnamed

import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

/**
 * The referent's hash is taken at construction, while the referent is still strongly reachable
 * through the constructor argument.
 */
class TrackedWeakRef<T>(referent: T?, queue: ReferenceQueue<T>) : WeakReference<T>(referent, queue)
{
    /**
     * The result is discarded; only the call on the referent matters.
     */
    init
    {
        // Computes the referent's hash code while it is still strongly held
        referent?.hashCode()
    }
}
