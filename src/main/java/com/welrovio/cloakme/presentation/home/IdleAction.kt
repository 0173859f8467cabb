package com.welrovio.cloakme.presentation.home

/**
 * Does nothing; used where an action is required but no effect.
 */
object IdleAction : () -> Unit {
    override fun invoke() {
    }
}
