package com.callania.twentyfoulabs.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.callania.twentyfoulabs.data.device.M530DeviceController
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Hardware buttons of the M530: PTT down/up records a clip, MIC toggles the continuous recording
 * and MARK bookmarks the last evidence.
 */
@AndroidEntryPoint(BroadcastReceiver::class)
class M530PttReceiver : Hilt_M530PttReceiver() {
    @Inject
    lateinit var deviceController: M530DeviceController

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        when (intent.action) {
            ACTION_PTT_DOWN -> deviceController.startPtt()
            ACTION_PTT_UP -> deviceController.stopPtt()
            ACTION_MIC -> if (deviceController.isMicRecording) {
                deviceController.stopMicRecording()
            } else {
                deviceController.startMicRecording()
            }
            ACTION_MARK -> deviceController.markEvidence(intent.getStringExtra(EXTRA_LABEL) ?: "Marcador") {
                Log.i(TAG, "Marcador de evidencia: $it")
            }
        }
    }

    companion object {
        private const val TAG = "M530PttReceiver"
        const val ACTION_PTT_DOWN = "com.callania.twentyfoulabs.action.PTT_DOWN"
        const val ACTION_PTT_UP = "com.callania.twentyfoulabs.action.PTT_UP"
        const val ACTION_MIC = "com.callania.twentyfoulabs.action.MIC"
        const val ACTION_MARK = "com.callania.twentyfoulabs.action.MARK"
        /** Optional text for the marker; without it the marker is labelled "Marcador". */
        const val EXTRA_LABEL = "label"
    }
}
