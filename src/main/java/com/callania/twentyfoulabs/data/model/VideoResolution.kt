/*
 * Lists the selectable video resolutions, each with pixel width, height and a display label,
 * marked serializable by kotlinx.serialization.
 */
package com.callania.twentyfoulabs.data.model

import kotlinx.serialization.Serializable

/**
 * Video resolution options
 */
@Serializable
enum class VideoResolution(val width: Int, val height: Int, val label: String) {
    /**
     * Entries are declared from smallest to largest, so ordinal order also orders them by pixel
     * count.
     */
    RES_VGA(640, 480, "VGA (480p)"),
    RES_720P(1280, 720, "HD (720p)"),
    RES_1080P(1920, 1080, "Full HD (1080p)"),
    RES_1440P(2560, 1440, "2K (1440p)"),
    RES_2160P(3840, 2160, "4K (2160p)")
}
