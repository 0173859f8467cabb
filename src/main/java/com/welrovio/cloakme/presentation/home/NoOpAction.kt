package com.welrovio.cloakme.presentation.home

/**
 * Does nothing; for callers that need an action with no effect.
 */
object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
