package com.callania.twentyfoulabs.ui.screens

/** Invokes the provided [onDelete] callback. */
internal class DeleteClickAction(
    private val onDelete: () -> Unit
) : () -> Unit {
    /**
     * Forwards to onDelete; that callback decides which field is trimmed.
     */
    override fun invoke() = onDelete()
}
