@file:Suppress("unused")
package unnamed

// Names the decompiled code uses but never declared; each is the real Kotlin type.
// (ContextHolder, ContextKey, ContextElement, ScopeHolder, LambdaBase, ZeroArgFunction,
// UnaryFunction and ResultFunction are aliased inside their own former shadow files.)
typealias FunctionBase<R> = Function<R>
typealias OneArgFunction<P1, R> = (P1) -> R
typealias BinaryFunction<P1, P2, R> = (P1, P2) -> R
typealias ItemSequence<T> = Sequence<T>
typealias ElementSequence = Sequence<Any>
typealias Continuation<T> = kotlin.coroutines.Continuation<T>
typealias SuspendContinuation<T> = kotlin.coroutines.Continuation<T>
typealias Getter<V> = kotlin.reflect.KProperty<V>
typealias DeclarationContainer = kotlin.reflect.KDeclarationContainer
typealias ComponentOwner = androidx.lifecycle.LifecycleOwner
// Marker objects of the decompiled coroutine code: the existing AngleBracketed class (kotlinx Symbol).
typealias Symbol = AngleBracketed
typealias NamedMarker = AngleBracketed
typealias DecorationResult = AngleBracketed?
// Used only by app files (ActivityExitAction, ExitAction, HomeLogoutAction, DialogsKt, DialogClickListener,
// ScanRestartAction); verified, not needed by the residue.
typealias BaseLambda = kotlin.jvm.internal.Lambda<Any>
typealias NoArgFunction = () -> Any
typealias Callback = () -> Any
