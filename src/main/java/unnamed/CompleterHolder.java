/*
 * Mutable holder for one completer that resolves a Void future.
 */
package unnamed;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public final class CompleterHolder {
    public CallbackToFutureAdapter.Completer<Void> completer;
}
