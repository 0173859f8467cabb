package com.welrovio.cloakme.presentation.home

/**
 * Does nothing; used where an action is required but no effect.
 */
object EmptyAction : () -> Unit {
    override fun invoke() {
    }
}
