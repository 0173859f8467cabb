package unnamed

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.lifecycle.Observer

// Observer and activity-result interfaces of the app's files: a small interface that ends in the
// real one.

/** An Observer whose callers implement onValue. */
interface OnValueListener : Observer<Any> {
    /**
     * The value is non-null, as Observer<Any> delivers it.
     */
    fun onValue(value: Any)

    override fun onChanged(value: Any) = onValue(value)
}

/** An activity-result callback whose callers implement onResult. */
interface OnResultListener : ActivityResultCallback<Any> {
    fun onResult(result: Any)

    /**
     * The activity's result is handed to onResult unchanged.
     */
    override fun onActivityResult(result: Any) = onResult(result)
}

/**
 * Registers one handler object that serves several contracts (a result and a permission answer,
 * say), as the app's multi-mode handlers do: it receives the contract's output as it is.
 */
fun <I, O> ActivityResultCaller.registerForActivityResult(
    contract: ActivityResultContract<I, O>, callback: ActivityResultCallback<in O>
): ActivityResultLauncher<I> = registerForActivityResult(contract) { callback.onActivityResult(it) }
