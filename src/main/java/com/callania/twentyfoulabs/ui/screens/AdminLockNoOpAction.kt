/*
 * Zero-argument function object whose invocation does nothing and returns Unit.
 */
package com.callania.twentyfoulabs.ui.screens

/**
 * No-op action.
 */
internal class AdminLockNoOpAction : () -> Unit {
    override fun invoke() = Unit
}
