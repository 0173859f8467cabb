package unnamed

import kotlin.jvm.internal.Reflection

abstract class LambdaBase2(completion: Completion?) : InterceptedContinuation(completion),
  IndexedSupplier<Any?> {
  val arity: Int = 2

  final override fun toString(): String {
    // With no completion, the name comes from reflection.
    if (completion == null) {
      return Reflection.a.a(this)
    } else {
      return super.toString()
    }
  }

  /**
   * Always 2, the fixed arity.
   */
  final override fun getIndex(): Int {
    return arity
  }
}
