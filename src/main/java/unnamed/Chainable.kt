package unnamed

interface Chainable<S> : ChainableBase<S> {
    fun holder() : ContextHolder
    /**
     * Returns a Chainable over the same element type S, so calls can be strung together.
     */
    fun chain(): Chainable<S>
}
