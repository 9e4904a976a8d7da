/*
 * Wraps a view model so that calling this object sends it the TestConnection event.
 */
package com.callania.twentyfoulabs.ui.screens

internal class TestConnectionAction(private val viewModel: VideoConfigViewModel) : () -> Unit {
        override fun invoke() {
            viewModel.onEvent(VideoConfigEvent.TestConnection)
        }
    }
