/*
 * Shows the back camera full screen and decodes its frames with ZXing until one holds a QR code.
 * When the camera provider future completes, its listener binds a preview and an analysis use case
 * on the main thread. Each analysis frame then runs analyze on one worker thread. The first
 * successful decode sets done, so later frames return at once, and posts the result and finish to
 * the UI thread.
 */
package com.callania.twentyfoulabs.qr

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Camera preview that reads the badge QR. The first decoded text is returned as RESULT_OK in the
 * "qr_value" extra; Back leaves the default RESULT_CANCELED.
 */
class QrScannerActivity : ComponentActivity() {
    /**
     * One thread runs every analyze call, so the shared QRCodeReader is never used by two frames
     * at once.
     */
    private val analysisExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private val reader = QRCodeReader()
    @Volatile
    private var done = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val previewView = PreviewView(this)
        setContentView(previewView)

        // getInstance completes asynchronously; the listener runs on the main executor, where
        // CameraX expects use cases to be bound.
        val providerFuture = ProcessCameraProvider.getInstance(this)
        providerFuture.addListener({
            val provider = providerFuture.get()
            val preview = Preview.Builder().build().also { it.setSurfaceProvider(previewView.surfaceProvider) }
            // Frames that arrive while analyze is busy are dropped in favour of the newest one.
            val analysis = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
                .also { it.setAnalyzer(analysisExecutor) { image -> analyze(image) } }
            // Clears use cases bound earlier to the process-wide provider before binding these
            // two.
            provider.unbindAll()
            provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
        }, ContextCompat.getMainExecutor(this))
    }

    /** Decodes the Y plane (luminance) of each frame; frames without a QR are skipped. */
    private fun analyze(image: ImageProxy) {
        // use closes the frame on every exit, including both early returns; the analyzer is given
        // its next frame only after the close.
        image.use {
            if (done) return
            val plane = it.planes[0]
            val buffer = plane.buffer
            val bytes = ByteArray(buffer.remaining()).also { data -> buffer.get(data) }
            // rowStride is the data width because rows may carry padding; cropping to the image
            // width leaves it out, e.g. rowStride 704 and width 640 read 640 bytes of each
            // 704-byte row.
            val source = PlanarYUVLuminanceSource(bytes, plane.rowStride, it.height, 0, 0, it.width, it.height, false)
            // A ReaderException means no readable code in this frame; returning leaves done false,
            // so the next frame is tried.
            val text = try {
                reader.decode(BinaryBitmap(HybridBinarizer(source))).text
            } catch (e: ReaderException) {
                return
            }
            // Set before posting, so frames already queued on the executor return at the check
            // above.
            done = true
            runOnUiThread {
                setResult(RESULT_OK, Intent().putExtra("qr_value", text))
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        analysisExecutor.shutdown()
    }
}
