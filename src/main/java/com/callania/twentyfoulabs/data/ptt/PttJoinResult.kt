/*
 * Room slug plus the ActionCable channel and room returned by a join.
 */
package com.callania.twentyfoulabs.data.ptt

data class PttJoinResult(
    val roomSlug: String,
    val cableChannel: String,
    val cableRoom: String,
)
