package unnamed

import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.lifecycle.Observer

// Lifecycle, activity-result and menu names of the app's files. Where the members the callers use
// are the real type's, the name is that type; otherwise a small interface ends in the real one.

typealias MenuCallbacks = androidx.core.view.MenuProvider
typealias ValueObserver<T> = Observer<T>
typealias ActivityResultCallback<O> = androidx.activity.result.ActivityResultCallback<O>
typealias ResultCallback<O> = androidx.activity.result.ActivityResultCallback<O>
typealias ActivityResult = androidx.activity.result.ActivityResult
typealias ActivityResultData = androidx.activity.result.ActivityResult

/** An Observer whose callers implement onValue. */
interface OnValueListener : Observer<Any> {
    fun onValue(value: Any)

    override fun onChanged(value: Any) = onValue(value)
}

/** An activity-result callback whose callers implement onResult. */
interface OnResultListener : ActivityResultCallback<Any> {
    fun onResult(result: Any)

    override fun onActivityResult(result: Any) = onResult(result)
}

/**
 * Registers one handler object that serves several contracts (a result and a permission answer,
 * say), as the app's multi-mode handlers do: it receives the contract's output as it is.
 */
fun <I, O> ActivityResultCaller.registerForActivityResult(
    contract: ActivityResultContract<I, O>, callback: ActivityResultCallback<in O>
): ActivityResultLauncher<I> = registerForActivityResult(contract) { callback.onActivityResult(it) }
