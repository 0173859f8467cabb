package unnamed

import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.internal.ThreadSafeHeap
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element

// Stand-ins for the internal Kotlin and kotlinx.coroutines names that the decompiled shadow copies
// in this package use and that no library makes public. Each keeps only what those copies call.

/** The stdlib's CombinedContext: [element] added to [left], as CoroutineContext.plus builds it. */
fun CombinedContext(left: CoroutineContext, element: Element): CoroutineContext = left + element

/** kotlinx's JobNode that runs on cancellation; [job] is the job it is installed on. */
abstract class JobCancellingNode {
    /**
     * lateinit: reading job before it is set throws UninitializedPropertyAccessException.
     */
    lateinit var job: Job

    abstract fun invoke(cause: Throwable?)
}

/** kotlinx's CancellableContinuationImpl, as the cancellation node sees it. */
interface CancellableContinuationBase<T> {
    val delegate: Continuation<T>

    fun isReusable(): Boolean

    fun cancel(cause: Throwable?): Boolean

    fun detachChildIfNonReusable()
}

/** kotlinx's DispatchedContinuation: a reusable one may hold a cancellation back. */
interface DispatchedTaskContinuation<T> {
    fun postponeCancellation(cause: Throwable): Boolean
}

/** A pending send of the pre-1.7 kotlinx channels. */
abstract class Send {
    abstract val resumeValue: Any
    abstract val offerResult: Any

    abstract fun completeResumeSend()

    open fun undeliveredElement() {
        // A send without an element has nothing to hand back.
    }

    /** A send keeps no element, so resetting it yields none. */
    open fun reset(): Any? = null
}

@JvmField
val RESUME_TOKEN = Symbol("RESUME_TOKEN")

@JvmField
val UNDISPATCHED = Symbol("UNDISPATCHED")

/** kotlinx's SafeCollector, as its context check sees it. */
interface CheckedFlowCollector<T> {
    val collectContext: CoroutineContext
}

/** kotlinx's ScopeCoroutine: a job whose parent is reached through its handle. */
interface ScopedCoroutine<T> : Job {
    val parentHandle: Handle?

    /** kotlinx's ChildHandle, which links a job to its parent. */
    interface Handle {
        val parent: Job?
    }
}

/** The stdlib's BaseContinuationImpl: a continuation that knows the one it completes. */
abstract class BaseContinuation(@JvmField val completion: Continuation<Any>?) : Continuation<Any?>

/** kotlinx's ScopeCoroutine as the undispatched start sees it: completes [continuation]. */
abstract class CancellableResume<T>(
    @JvmField val context: CoroutineContext,
    @JvmField val continuation: Continuation<in T>
) {
    /**
     * Volatile, so a state written by complete on one thread is seen by state() on another.
     */
    @Volatile
    private var finalState: Any? = null

    fun state(): Any? = finalState

    /** Records the final state, then hands it on through [dispatchResume]. */
    fun complete(state: Any?) {
        // The state is recorded before dispatch, so whatever dispatchResume reaches already sees
        // state() set.
        finalState = state
        dispatchResume(state)
    }

    abstract fun dispatchResume(result: Any?): Any?

    abstract fun resumeValue(value: Any?)
}

/** kotlinx's IncompleteStateBox: a boxed state, read as [node] or [value]. */
class CompletedValue(@JvmField val node: Any?) {
    /**
     * Returns the same reference as node.
     */
    val value: Any? get() = node
}

/** kotlinx's CompletedWithCancellation: a result with the handler to run if it is dropped. */
class CompletedWithHandler(@JvmField val result: Any?, @JvmField val onCancellation: (Throwable?) -> Unit)

object ContinuationUtils {
    /**
     * Returns the continuation wrapped by the context's interceptor, or the same one when there is
     * none.
     */
    fun <T> intercepted(continuation: Continuation<T>): Continuation<T> = continuation.intercepted()

    /** Resumes [continuation]; the result carries any failure, so [onCancellation] is not needed. */
    @Suppress("UNCHECKED_CAST")
    fun resumeCancellableWith(continuation: Continuation<*>, result: Result<Any?>, onCancellation: ((Throwable) -> Unit)?) {
        (continuation as Continuation<Any?>).resumeWith(result)
    }
}


object CoroutineUtils {
    /** Runs the undelivered-element handler; what it throws is returned, added to [previous]. */
    fun <E> callUndelivered(onUndelivered: (E) -> Unit, element: E, previous: Throwable?): Throwable? {
        try {
            onUndelivered(element)
        } catch (ex: Throwable) {
            // The first failure is wrapped with the element named in its message. For example, if
            // A throws first, the result is a RuntimeException caused by A.
            if (previous == null) return RuntimeException("Exception in undelivered element handler for $element", ex)
            // Later failures become suppressed on previous, except when ex is already its cause,
            // so one exception is never recorded twice.
            if (previous.cause !== ex) previous.addSuppressed(ex)
        }
        // When the handler succeeds, previous comes back unchanged, which is null if nothing
        // failed before.
        return previous
    }
}

/** kotlinx's scheduler TaskContext: told when a task has run. */
fun interface TaskContext {
    fun afterTask()
}

/** kotlinx's scheduler Task: a runnable stamped with its submission time and context. */
abstract class Task(@JvmField var submissionTime: Long, @JvmField var taskContext: TaskContext) : Runnable

internal object TaskContexts {
    /** Non-blocking tasks need nothing done after them. */
    @JvmField
    val Nominal = TaskContext { }
}

/** kotlinx's DefaultScheduler: its tasks run on Dispatchers.Default. */
internal object DefaultScheduler {
    /**
     * Returns itself, so coroutineScheduler.dispatch is this same dispatch.
     */
    val coroutineScheduler: DefaultScheduler get() = this

    fun dispatch(block: Runnable, taskContext: TaskContext, tailDispatch: Boolean) {
        // The task is stamped with System.nanoTime(), a monotonic time not tied to the wall clock.
        Dispatchers.Default.dispatch(EmptyCoroutineContext, RunnableTask(block, System.nanoTime(), taskContext))
    }
}

/** kotlinx's NodeList of a job's completion handlers. */
open class NodeList

/** kotlinx's NotCompleted marker of a job or continuation state. */
interface StateMarker

/** kotlinx's ThreadSafeHeapNode as the old test dispatcher wrote it. */
interface ThreadSafeHeapNode {
    fun updateIndex(index: Int)

    fun updateHeap(h: ThreadSafeHeap<*>?)

    fun obtainHeap(): ThreadSafeHeap<*>?

    fun indexInHeap(): Int
}

/** kotlinx's Delay, as a marker: the missing-Main dispatcher fails before any delay. */
interface DelaySupport

/** The stdlib's KFunction marker of function references. */
interface KCallableMarker

/**
 * Example: owner hash 10, name "a" (hash 97) and multiplier 31 give (10 + 97) * 31 = 3317. Larger
 * values wrap on Int overflow.
 */
object HashCodes {
    /** Hash of a function reference: (owner hash + name hash) times [multiplier]. */
    fun combine(name: String, ownerHash: Int, multiplier: Int): Int = (ownerHash + name.hashCode()) * multiplier
}

object StringConcat {
    fun start(text: String): StringBuilder = StringBuilder(text)

    /**
     * Parts are appended in order to builder, which is changed in place.
     */
    fun join(builder: StringBuilder, vararg parts: String): String {
        for (part in parts) builder.append(part)
        return builder.toString()
    }
}

object ListOps {
    /** Empty and one-element lists become the stdlib's compact read-only ones. */
    fun <T> optimizeReadOnly(list: List<T>): List<T> = when (list.size) {
        0 -> emptyList()
        // Lists of two or more elements come back as the same instance.
        1 -> listOf(list[0])
        else -> list
    }

    /**
     * An empty list gives -1.
     */
    fun lastIndex(list: List<*>): Int = list.size - 1
}

/** Facade class of the stdlib's sequence functions. */
open class SequenceFunctions

/** Facade class of the stdlib's char functions. */
open class CharMatcherBase
