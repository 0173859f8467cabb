/*
 * A callable reference that reports its arity as its index and returns itself as the reflected
 * form, so compute() can yield this very object. Two such references are equal when name,
 * signature, flags, arity, bound receiver and owner all match.
 */
package unnamed

import kotlin.jvm.internal.CallableReference
import kotlin.reflect.KCallable

open class ArityFunctionReference(
    @JvmField val arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String,
    signature: String
) :
    CallableReference(receiver, owner, name, signature, false),
    IndexedSupplier<Any?>, KCallableMarker {

    @JvmField
    val flags: Int = 0

    public final override fun computeReflected(): KCallable<*> {
        return this
    }

    final override fun getIndex(): Int = arity

    final override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ArityFunctionReference) {
            // Any other object is equal only if it is a KCallableMarker equal to the computed
            // reflection.
            return other is KCallableMarker && other == compute()
        }
        return name == other.name &&
                signature == other.signature &&
                flags == other.flags &&
                arity == other.arity &&
                boundReceiver == other.boundReceiver &&
                owner == other.owner
    }

    final override fun hashCode(): Int {
        val ownerHash = if (owner == null) 0 else owner.hashCode() * 31
        val mixed = HashCodes.combine(name, ownerHash, 31)
        // Only name, owner and signature feed the hash, and equals requires all three to match, so
        // equal references hash alike.
        return signature.hashCode() + mixed
    }

    final override fun toString(): String {
        val reflected = compute()
        // When compute() yields another object its text is used; otherwise the text names a
        // constructor or function.
        if (reflected !== this) return reflected.toString()
        if ("<init>" == name) {
            return "constructor (Kotlin reflection is not available)"
        }
        return StringConcat.join(
            StringConcat.start("function "),
            name,
            " (Kotlin reflection is not available)"
        )
    }
}
