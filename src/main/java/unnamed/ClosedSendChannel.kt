/*
 * Acts as the marker of a closed channel. Its hooks do nothing, both result values return the
 * object itself, decorate always yields RESUME_TOKEN, and receivers get a
 * ClosedReceiveChannelException with no message.
 */
package unnamed

import kotlinx.coroutines.channels.ClosedReceiveChannelException

class ClosedSendChannel<E> : Send(), Holder<E> {
    override fun accept(element: E?) { /* nothing */ }
    override val resumeValue: Any get() = this
    override fun completeResumeSend() { /* nothing */ }

    override val offerResult: Any get() = this

    override fun undeliveredElement() { /* nothing */ }

    override fun decorate(value: Any?): Symbol? {
        return RESUME_TOKEN
    }

    fun receiveException(): Throwable = ClosedReceiveChannelException(null)

    override fun toString(): String = "Closed@${this.identityHexString}[null]"
}
