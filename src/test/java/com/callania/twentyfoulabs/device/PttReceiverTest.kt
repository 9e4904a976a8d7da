/*
 * Sends the hardware-button broadcasts that M530PttReceiver declares and checks their effects on
 * MainActivity's deviceController. The checks cover the newest recentEvents() entry,
 * isMicRecording, events seen on the MQTT topic and logged media POSTs. Because the recorder
 * writes nothing, record() must run between a start and a stop broadcast. It uses the file name
 * the start event carries in detail, so that the stop finds a non-empty clip to upload.
 */
package com.callania.twentyfoulabs.device

import android.content.Intent
import android.os.Environment
import com.callania.twentyfoulabs.receiver.M530PttReceiver.Companion.ACTION_MARK
import com.callania.twentyfoulabs.receiver.M530PttReceiver.Companion.ACTION_MIC
import com.callania.twentyfoulabs.receiver.M530PttReceiver.Companion.ACTION_PTT_DOWN
import com.callania.twentyfoulabs.receiver.M530PttReceiver.Companion.ACTION_PTT_UP
import com.callania.twentyfoulabs.receiver.M530PttReceiver.Companion.EXTRA_LABEL
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Hardware-button broadcasts through M530PttReceiver to the app's M530DeviceController. */
@RunWith(RobolectricTestRunner::class)
class PttReceiverTest {
    // Robolectric's MediaRecorder writes nothing: the test gives the recording the bytes a recorder would.
    private fun record(dir: String, name: String) =
        File(File(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), dir), name).writeBytes(ByteArray(4096))

    @Test
    fun pttDownUpRecordsPublishesAndUploadsClip() {
        val controller = launchLoggedIn().deviceController
        MqttWatch().use { mqtt ->
            broadcast(Intent(ACTION_PTT_DOWN))
            // recentEvents() is read newest first; the PTT_DOWN event's detail is the clip's file
            // name in the ptt music folder.
            val down = controller.recentEvents().first()
            assertEquals("PTT_DOWN", down.type)
            record("ptt", down.detail)
            broadcast(Intent(ACTION_PTT_UP))
            assertEquals("PTT_UP", controller.recentEvents().first().type)
            // MqttWatch had already subscribed before the first broadcast, so both published
            // events can be seen here.
            waitFor { mqtt.saw("PTT_DOWN") && mqtt.saw("PTT_UP") && posted("media") }
        }
    }

    @Test
    fun micTogglesRecordingRefusesPttAndMarkBookmarksTheUpload() {
        val controller = launchLoggedIn().deviceController
        broadcast(Intent(ACTION_MIC))
        assertTrue(controller.isMicRecording)
        val start = controller.recentEvents().first()
        // While the mic is recording, PTT_DOWN adds no event, so the newest entry is still
        // MIC_START.
        broadcast(Intent(ACTION_PTT_DOWN)) // one recorder at a time
        assertEquals("MIC_START", controller.recentEvents().first().type)

        // MIC_START's detail names the clip in the audio folder that MIC stop will upload.
        record("audio", start.detail)
        broadcast(Intent(ACTION_MIC))
        assertFalse(controller.isMicRecording)
        assertEquals("MIC_STOP", controller.recentEvents().first().type)
        waitFor { posted("media") }

        // The mark is sent only after a media POST has been logged; the receiver reports its
        // result in its own log tag.
        broadcast(Intent(ACTION_MARK).putExtra(EXTRA_LABEL, "Prueba"))
        assertEquals("MARKER" to "Prueba", controller.recentEvents().first().let { it.type to it.detail })
        waitFor { logged("M530PttReceiver", "Marcador de evidencia: Success") }
    }
}
