/*
 * Ignores the given Context and always returns the single renderer it was constructed with.
 */
package com.callania.twentyfoulabs.ui.screens

import android.content.Context

import org.webrtc.SurfaceViewRenderer

class SurfaceViewFactory(
    private val renderer: SurfaceViewRenderer
) : Function1<Context, SurfaceViewRenderer> {
    override fun invoke(context: Context): SurfaceViewRenderer = renderer
}
