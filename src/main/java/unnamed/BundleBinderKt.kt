/*
 * Stores a possibly null binder in a Bundle under the given key.
 */
package unnamed

import android.os.Bundle
import android.os.IBinder

public fun putBinder(bundle: Bundle, key: String, binder: IBinder?) {
    bundle.putBinder(key, binder)
}
