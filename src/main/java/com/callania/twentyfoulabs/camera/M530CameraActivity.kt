/*
 * Runs one capture per launch. onCreate picks the mode, makes or restores the target file, and
 * starts the camera contract with a FileProvider URI for it. onCaptured receives the contract
 * result and either hands the file to BackendIntegrationManager or deletes it. The file path
 * survives recreation through the saved state, so a result arriving after a rotation or process
 * restart still refers to the file the camera wrote.
 */
package com.callania.twentyfoulabs.camera

import android.os.Bundle
import android.os.Environment
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import com.callania.twentyfoulabs.data.backend.BackendIntegrationManager
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/**
 * Photo or video evidence through the device's camera app. The capture is written into the
 * evidence folder, uploaded on success and deleted on cancel; the activity then finishes.
 */
@AndroidEntryPoint(ComponentActivity::class)
class M530CameraActivity : Hilt_M530CameraActivity() {
    /**
     * Filled by the base class's inject, which runs before onCreate's body.
     */
    @Inject
    lateinit var backend: BackendIntegrationManager

    private lateinit var mode: String
    private lateinit var file: File

    /**
     * Registered as property initializers, before the activity starts, as
     * registerForActivityResult requires; both contracts route to onCaptured.
     */
    private val takePicture = registerForActivityResult(ActivityResultContracts.TakePicture()) { onCaptured(it) }
    private val captureVideo = registerForActivityResult(ActivityResultContracts.CaptureVideo()) { onCaptured(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No extra means photo; any value other than MODE_VIDEO launches the photo capture.
        mode = intent.getStringExtra(EXTRA_MODE) ?: MODE_PHOTO
        // Photos go where M530DeviceController.capturePhoto() saves (and evidenceSummary() counts)
        // them; videos to the matching Movies folder.
        file = savedInstanceState?.getString(STATE_FILE)?.let(::File) ?: newEvidenceFile()
        // On recreation the capture is already under way and its result comes back through the
        // registered callback, so launching again would open a second capture.
        if (savedInstanceState != null) return
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        if (mode == MODE_VIDEO) captureVideo.launch(uri) else takePicture.launch(uri)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(STATE_FILE, file.absolutePath)
    }

    private fun newEvidenceFile(): File {
        val video = mode == MODE_VIDEO
        val dir = File(
            getExternalFilesDir(if (video) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES),
            "evidence",
        ).apply { mkdirs() }
        // Millisecond stamp with Locale.US keeps names ASCII and makes captures within the same
        // second differ.
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date())
        return File(dir, if (video) "VID_$stamp.mp4" else "IMG_$stamp.jpg")
    }

    private fun onCaptured(saved: Boolean) {
        // The mode string becomes the upload's media_type; the activity finishes either way.
        if (saved) backend.uploadMedia(file, mode) else file.delete()
        finish()
    }

    companion object {
        const val EXTRA_MODE = "camera_mode"
        /** Mode values double as the upload's media_type. */
        const val MODE_PHOTO = "photo"
        const val MODE_VIDEO = "video"
        private const val STATE_FILE = "evidence_file"
    }
}
