package unnamed

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.room.RoomDatabase
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigContainer
import java.io.IOException
import java.io.InputStream
import java.util.Vector

// Stand-ins for names that the decompiled library residue in this package uses and that nobody
// declares (library internals and classes the decompiler did not emit). Each keeps only what the
// residue calls.

/** Result handed to an ActivityHooks listener. */
interface PurchaseResult

/** Item handed to a ResultSource listener. */
interface ResultItem

/** Base of EmptyScreenBase. */
open class Screen

/** Base of Chainable. */
interface ChainableBase<S>

/** Base of TypedHandler. */
interface HandlerBase

/** Shared state object kept in HelpersKt.instance. */
interface SharedInstance

/** A view that offers a hint for the input connections of its children. */
interface HintProvider {
    fun hint(): CharSequence?
}

/** androidx.lifecycle's internal SavedStateHandlesVM: the handles kept for one owner. */
class SavedStateHandlesVM : ViewModel() {
    val handles = mutableMapOf<String, SavedStateHandle>()
}

/**
 * Fetched under a fixed key from this owner's store, so every call on the same owner returns one
 * instance, created on first use.
 */
val ViewModelStoreOwner.savedStateHandlesVM: SavedStateHandlesVM
    get() = ViewModelProvider(this).get("androidx.lifecycle.internal.SavedStateHandlesVM", SavedStateHandlesVM::class.java)

/** androidx.lifecycle's ViewModelInitializer with its (there internal) members readable. */
class ViewModelInitializer<T : ViewModel>(val modelClass: Class<T>, val initializer: (CreationExtras) -> T)

/** androidx.window's EmbeddingInterface: told when the split layout changes. */
interface EmbeddingInterface {
    fun interface SplitInfoCallback {
        fun onSplitInfoChanged(splitInfo: List<Any?>)
    }
}

/** androidx.work's WorkManagerImpl, as the cancel runnable sees it. */
class WorkDatabaseHolder(@JvmField val workDatabase: RoomDatabase)

/** String helpers of constraintlayout-core's chain dump. */
object HashUtil {
    /**
     * Appends to builder itself and returns its whole text: a builder holding "w" with 3 and "px"
     * gives "w3px".
     */
    @JvmStatic
    fun appendToString(builder: StringBuilder, value: Int, suffix: String): String = builder.append(value).append(suffix).toString()

    /**
     * Returns the builder rather than a String so callers can keep appending; newBuilder("a", "b")
     * holds "ab".
     */
    @JvmStatic
    fun newBuilder(text: String, suffix: String): StringBuilder = StringBuilder(text).append(suffix)

    @JvmStatic
    fun concat(text: String, suffix: String): String = text + suffix
}

/** Window insets as androidx.core's insets listener passes them. */
interface InsetsData

fun interface InsetsListener {
    fun applyWindowInsets(insets: InsetsData): InsetsData
}

/** The SSH library's channel buffer: one side per direction, read by PipeInputStream. */
class PipeBuffer(@JvmField val connection: Any?) {
    /**
     * Both sides point back to this buffer through owner.
     */
    @JvmField
    val primary = PipeSide(this)

    @JvmField
    val secondary = PipeSide(this)

    @JvmField
    var eof = false

    /**
     * A Long, so the running total does not overflow after 2 GiB as an Int would.
     */
    @JvmField
    var bytesRead = 0L

    fun onBytesRead(count: Int) {
        bytesRead += count
    }

    class PipeSide(@JvmField val owner: PipeBuffer) {
        @JvmField
        var buffer: InputStream? = null

        @Throws(InterruptedException::class)
        fun read(dest: ByteArray, offset: Int, length: Int): Int = buffer?.read(dest, offset, length) ?: -1
    }
}

/** Single-method callback shape shared by the multi-mode residue classes. */
fun interface Dispatcher {
    fun apply(obj: Any?): Any?
}

/** Constants read only to load their class. */
object ReleaseState {
    const val VALUE = 0
}

object AdFormatConstants {
    const val VALUE = 0
    const val FORMAT = 0
}

/** Shared change state; an entry commits one change. */
class ChangeTracker {
    @JvmField
    var state = 0

    fun interface Entry {
        fun commit()
    }

    companion object {
        @JvmField
        val instance = ChangeTracker()
    }
}

fun interface ToggleController {
    fun setEnabled(enabled: Boolean)
}

/** Holds a current snapshot; update re-applies a state. */
interface StateHolder {
    val current: Snapshot

    fun update(state: Any?)

    interface Snapshot {
        val state: Any?
    }
}

fun interface Refreshable {
    fun refresh()
}

object Failures {
    /** Throws [error] itself when it is a Throwable, else an IllegalStateException naming it. */
    fun raise(error: Any): Nothing = throw (error as? Throwable ?: IllegalStateException(error.toString()))
}

/** androidx.core's ActivityRecreator step: gives the lifecycle callbacks the token of the recreated activity. */
class TokenHandoffRunnable(private val callbacks: ActivityRecreateHelper.RecreateLifecycleCallbacks, private val token: Any) : Runnable {
    override fun run() {
        callbacks.currentlyRecreatingToken = token
    }
}

class UnregisterCallbacksRunnable(private val application: Application, private val callbacks: Application.ActivityLifecycleCallbacks) : Runnable {
    override fun run() = application.unregisterActivityLifecycleCallbacks(callbacks)
}

/** The SSH library's transport manager, as its receive thread sees it. */
interface TransportConnection {
    val pendingRequest: PendingRequest?
    val listeners: Vector<ListenerEntry>

    fun readLoop()

    fun handleError(error: IOException, notifyListeners: Boolean)

    class PendingRequest {
        @JvmField
        val lock = Any()

        @JvmField
        var closed = false
    }

    class ListenerEntry(@JvmField val listener: ErrorListener)

    fun interface ErrorListener {
        fun onError(error: IOException)
    }
}

/** The SSH library's transport as its connect timeout sees it: failing it closes the connection. */
interface ConnectionTask {
    fun fail(cause: IOException)

    companion object {
        /** Connect timeout in milliseconds; 0 waits without limit. */
        const val DEFAULTS = 0
    }
}

/** State of one connect attempt, shared with its timeout. */
class ConnectState {
    @JvmField
    var finished = false

    @JvmField
    var timedOut = false
}

/**
 * Firebase Remote Config's continuation once both config loads ended (DelegatingCallback's then):
 * whether there is a fetched config to activate.
 */
class TaskContinuation(
    val config: FirebaseRemoteConfig,
    val fetched: Task<ConfigContainer>,
    val active: Task<ConfigContainer>,
    val id: Int,
) : com.google.android.gms.tasks.Continuation<List<Task<*>>, Task<Boolean>> {
    /**
     * The combined task's result is not read. fetched.result is read only after isSuccessful
     * holds, since Task.getResult throws on a failed task.
     */
    override fun then(task: Task<List<Task<*>>>) =
        Tasks.forResult(fetched.isSuccessful && fetched.result != null)
}
