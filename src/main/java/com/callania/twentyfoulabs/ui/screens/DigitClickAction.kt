package com.callania.twentyfoulabs.ui.screens

/** Invokes the provided [onDigit] callback with a fixed [button] value (e.g. `"5"`). */
internal class DigitClickAction(
    private val onDigit: (String) -> Unit,
    private val button: String
) : () -> Unit {
    /**
     * Every click sends the same fixed button string.
     */
    override fun invoke() = onDigit(button)
}
