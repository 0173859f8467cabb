package com.welrovio.cloakme.testing

import java.security.Permission
import java.util.Collections

/**
 * The app ends its process with System.exit (exit buttons, the crash handler); in a test that
 * would end the test JVM. [run] refuses those calls while [block] runs, on any thread, and returns
 * the statuses asked for; a refused call on the test's own thread ends [block] there.
 */
object ExitTrap {
    private class Exit(status: Int) : SecurityException("System.exit($status)")

    @Suppress("DEPRECATION", "removal")
    fun run(block: () -> Unit): List<Int> {
        val statuses = Collections.synchronizedList(mutableListOf<Int>())
        val before = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            // Every other permission is allowed, so only exits are refused.
            override fun checkPermission(perm: Permission) = Unit
            override fun checkPermission(perm: Permission, context: Any?) = Unit
            override fun checkExit(status: Int) {
                statuses += status
                throw Exit(status)
            }
        })
        /**
         * A refused exit on another thread ends that thread instead; only this thread's refusal is
         * caught below.
         */
        try {
            block()
        } catch (refused: Exit) {
        } finally {
            // Restored even when [block] fails otherwise, so later tests exit normally.
            System.setSecurityManager(before)
        }
        return statuses.toList()
    }
}
