/*
 * Wraps CameraX so a caller can list the device's cameras and show a live preview tied to a
 * lifecycle owner. getAvailableCameras and startCamera each fetch the process camera provider
 * asynchronously and do their work in a listener on the main executor, caching the provider in a
 * shared field. startCamera builds a preview use case and a lens selector, then hands off to
 * bindCameraUseCases, which rebinds and reports the outcome through the stored callback.
 * stopCamera unbinds everything, and release also clears the cached provider, so a later start
 * fetches it again.
 */
package com.callania.twentyfoulabs.data.webrtc

import android.content.Context
import android.util.Log
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.callania.twentyfoulabs.data.model.CameraFacing
import java.util.concurrent.Executors
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

class CameraHelper(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner
) {

    companion object {
        private const val TAG = "CameraHelper"
    }

    /**
     * Written by both fetch paths and read by bindCameraUseCases and stopCamera; null before the
     * first fetch and after release.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Holds the camera returned by the latest successful bind.
     */
    private var camera: Camera? = null
    private var preview: Preview? = null
    private var callback: CameraCallback? = null
    private val cameraExecutor = Executors.newSingleThreadExecutor()

    /**
     * Both methods are invoked on the main executor, since all listeners here run there.
     */
    interface CameraCallback {
        fun onCameraStarted()
        fun onCameraError(error: String)
    }

    /**
     * Get list of available cameras
     */
    suspend fun getAvailableCameras(): List<CameraInfo> = suspendCancellableCoroutine { continuation ->
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)

        cameraProviderFuture.addListener({
            try {
                cameraProvider = cameraProviderFuture.get()
                // Ids come from list position, not hardware, so the third entry becomes
                // "camera_2"; any lens that is neither front nor back is labelled EXTERNAL.
                val cameras = cameraProvider!!.availableCameraInfos.mapIndexed { index, cameraInfo ->
                    val cameraFacing = when (cameraInfo.lensFacing) {
                        CameraSelector.LENS_FACING_FRONT -> CameraFacing.FRONT
                        CameraSelector.LENS_FACING_BACK -> CameraFacing.BACK
                        else -> CameraFacing.EXTERNAL
                    }

                    CameraInfo(
                        id = "camera_$index",
                        lensFacing = cameraFacing,
                        name = when (cameraFacing) {
                            CameraFacing.FRONT -> "Cámara Frontal"
                            CameraFacing.BACK -> "Cámara Trasera"
                            CameraFacing.EXTERNAL -> "Cámara Externa"
                        }
                    )
                }
                Log.d(TAG, "Found ${cameras.size} cameras")
                // Resumes the suspended caller with the list, which is empty if the provider
                // reports no cameras.
                continuation.resume(cameras, null)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to get cameras", e)
                // A failure in get() or in the mapping is rethrown in the caller's coroutine.
                continuation.resumeWithException(e)
            }
        }, ContextCompat.getMainExecutor(context))

        continuation.invokeOnCancellation {
        }
    }

    /**
     * Start camera preview
     */
    fun startCamera(
        previewView: PreviewView,
        cameraFacing: CameraFacing = CameraFacing.BACK,
        callback: CameraCallback
    ) {
        // Kept in a field so bindCameraUseCases can report its own errors; a later start call
        // replaces it.
        this.callback = callback

        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)

        cameraProviderFuture.addListener({
            try {
                cameraProvider = cameraProviderFuture.get()

                // Preview use case
                val previewUseCase = Preview.Builder().build()
                previewUseCase.setSurfaceProvider(previewView.surfaceProvider)
                // Stored rather than passed along, because bindCameraUseCases binds whatever this
                // field holds.
                preview = previewUseCase

                // Select camera
                val lensFacing = when (cameraFacing) {
                    CameraFacing.FRONT -> CameraSelector.LENS_FACING_FRONT
                    CameraFacing.BACK -> CameraSelector.LENS_FACING_BACK
                    CameraFacing.EXTERNAL -> CameraSelector.LENS_FACING_EXTERNAL
                }

                val cameraSelector = CameraSelector.Builder()
                    .requireLensFacing(lensFacing)
                    .build()

                // Bind use cases; a failed bind has already been reported
                if (!bindCameraUseCases(cameraSelector)) return@addListener

                // Reached only when binding returned true, so each start attempt produces at most
                // one of the two callback calls.
                callback.onCameraStarted()
                Log.d(TAG, "Camera started with lensFacing: $lensFacing")

            } catch (e: Exception) {
                Log.e(TAG, "Camera initialization failed", e)
                // Also catches the IllegalStateException thrown by bindCameraUseCases when no
                // provider is cached.
                callback.onCameraError("Error al iniciar cámara: ${e.message}")
            }
        }, ContextCompat.getMainExecutor(context))
    }

    /**
     * Bind camera use cases
     */
    private fun bindCameraUseCases(cameraSelector: CameraSelector): Boolean {
        // The local name shadows the field, giving a non-null value for the rest of the method.
        val cameraProvider = cameraProvider ?: throw IllegalStateException("Camera initialization failed")

        // Unbinding first means a second start, for example switching from BACK to FRONT, replaces
        // the old preview instead of adding to it.
        try {
            // Unbind all previous use cases
            cameraProvider.unbindAll()

            // Bind preview to lifecycle
            camera = cameraProvider.bindToLifecycle(
                lifecycleOwner,
                cameraSelector,
                preview
            )

            Log.d(TAG, "Camera use cases bound")
            return true
        } catch (e: Exception) {
            Log.e(TAG, "Use case binding failed", e)
            callback?.onCameraError("Error al vincular cámara: ${e.message}")
            // False tells startCamera to skip onCameraStarted, since the error was already
            // reported.
            return false
        }
    }

    /**
     * Stop camera
     */
    fun stopCamera() {
        try {
            // Does nothing when no provider has been fetched or it was cleared by release.
            cameraProvider?.unbindAll()
            Log.d(TAG, "Camera stopped")
        } catch (e: Exception) {
            Log.e(TAG, "Error stopping camera", e)
        }
    }

    /**
     * Release camera resources
     */
    fun release() {
        stopCamera()
        cameraExecutor.shutdown()
        // Cleared after stopCamera has used it to unbind, so the unbind still reaches the
        // provider.
        cameraProvider = null
    }

    /**
     * Camera info data class
     */
    data class CameraInfo(
        val id: String,
        val lensFacing: CameraFacing,
        val name: String
    )
}
