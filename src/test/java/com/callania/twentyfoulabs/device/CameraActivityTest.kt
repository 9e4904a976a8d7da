/*
 * Drives M530CameraActivity in photo mode under Robolectric and plays the part of the external
 * camera app. takePhoto takes the EXTRA_OUTPUT uri from the ACTION_IMAGE_CAPTURE launch the
 * activity recorded and writes the given bytes to the matching file in the evidence pictures
 * folder. Only after that does it deliver the result code, and it expects the activity to be
 * finishing. One test logs in and expects the exact bytes to be kept and a media POST to be
 * logged; the other cancels with an empty photo and expects the file to be gone.
 */
package com.callania.twentyfoulabs.device

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.callania.twentyfoulabs.camera.M530CameraActivity
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Photo evidence through the camera app, handed back to M530CameraActivity. */
@RunWith(RobolectricTestRunner::class)
class CameraActivityTest {
    /** Opens the photo screen; "the camera app" writes [photo] to the offered file and answers [resultCode]. */
    private fun takePhoto(resultCode: Int, photo: ByteArray): File {
        // FileProvider caches its roots statically; Robolectric gives every test new folders.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val intent = Intent(app, M530CameraActivity::class.java).putExtra(M530CameraActivity.EXTRA_MODE, M530CameraActivity.MODE_PHOTO)
        val activity = Robolectric.buildActivity(M530CameraActivity::class.java, intent).setup().get()
        // setup() runs the lifecycle, so by now the activity must have started the capture intent
        // for a result.
        val launch = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, launch.intent.action)
        val target = launch.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        // Only the uri's last path segment is reused; the folder is rebuilt from the app's
        // external pictures directory plus "evidence", so the two must stay in step.
        val file = File(File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "evidence"), target.lastPathSegment!!)
        file.writeBytes(photo)
        // The result arrives only after the bytes are on disk, in the order a real camera writes
        // the file and then answers.
        shadowOf(activity).receiveResult(launch.intent, resultCode, Intent())
        assertTrue(activity.isFinishing)
        return file
    }

    @Test
    fun photoIsKeptInEvidenceAndUploaded() {
        launchLoggedIn()
        val photo = ByteArray(2048) { it.toByte() }
        assertArrayEquals(photo, takePhoto(Activity.RESULT_OK, photo).readBytes())
        waitFor { posted("media") }
    }

    @Test
    fun cancelDeletesTheEmptyFile() {
        // This test runs without launchLoggedIn, so the cancel path is judged only by the file no
        // longer existing.
        assertFalse(takePhoto(Activity.RESULT_CANCELED, ByteArray(0)).exists())
    }
}
