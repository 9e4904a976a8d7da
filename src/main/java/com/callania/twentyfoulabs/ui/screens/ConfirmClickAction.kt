package com.callania.twentyfoulabs.ui.screens

/** Invokes the provided [onConfirm] callback. */
internal class ConfirmClickAction(
    private val onConfirm: () -> Unit
) : () -> Unit {
    /**
     * Forwards to onConfirm without adding any checks.
     */
    override fun invoke() = onConfirm()
}
