/*
 * Captures evidence on the device and reports it: photos through CameraX, audio clips in two modes
 * that cannot run together (push-to-talk and continuous microphone), SOS alerts with the freshest
 * known location, and battery, network and storage telemetry. Most actions are both appended by
 * logEvent to a JSON-lines file in app-specific external documents storage and forwarded to
 * BackendIntegrationManager through publish, uploadMedia, publishGps, publishTelemetry or
 * sendSosAlert. Recording state lives in two pairs of nullable fields, a recorder and its file,
 * guarded by synchronized start and stop methods; each mode is refused while the other is running.
 * evidenceSummary and recentEvents read back the same directories and log file that the capture
 * methods write.
 */
package com.callania.twentyfoulabs.data.device

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.media.MediaRecorder
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.callania.twentyfoulabs.data.backend.BackendConfig
import com.callania.twentyfoulabs.data.backend.BackendIntegrationManager
import com.callania.twentyfoulabs.data.backend.DeviceIdentity
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executor
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

/**
 * Hilt injects one instance with the application context, so the recorder fields below are shared
 * by every caller that injects this controller.
 */
@Singleton
class M530DeviceController @Inject constructor(
    @ApplicationContext private val context: Context,
    private val backend: BackendIntegrationManager,
    private val deviceIdentity: DeviceIdentity,
) {
    /**
     * mediaRecorder and pttFile are set together only after start() succeeds, and cleared together
     * on stop, on failure or in release, so a non-null mediaRecorder means a push-to-talk clip is
     * being written to pttFile.
     */
    private var mediaRecorder: MediaRecorder? = null
    private var pttFile: File? = null
    /** Grabación de audio continua, independiente del PTT. */
    private var micRecorder: MediaRecorder? = null
    /**
     * Paired with micRecorder under the same rule as the push-to-talk pair: both are assigned only
     * after a successful start and cleared together.
     */
    private var micFile: File? = null

    companion object {
        private const val TAG = "M530DeviceController"
    }

    /** Executor para callbacks CameraX. */
    private fun getMainExecutor(): Executor = ContextCompat.getMainExecutor(context)

    /**
     * serial falls back to a fixed text when DeviceIdentity has no configured value; the Build
     * fields fall back to fixed strings if null.
     */
    data class DeviceInfo(
        val model: String,
        val manufacturer: String,
        val androidVersion: String,
        val sdk: Int,
        val serial: String,
    )

    /**
     * file is the event log that received the SOS line, not a media file; triggerSos always fills
     * location, substituting a simulated one when no fresh fix exists.
     */
    data class SosResult(
        val file: File,
        val location: Location?,
    )

    /**
     * batteryPercent is -1 when the battery level cannot be read; timestamp is taken when the
     * snapshot object is constructed.
     */
    data class TelemetrySnapshot(
        val batteryPercent: Int,
        val charging: Boolean,
        val network: String,
        val connected: Boolean,
        val freeStorageMb: Long,
        val timestamp: Long = System.currentTimeMillis(),
    )

    /**
     * Only the photo and push-to-talk directories are counted; continuous microphone files in the
     * audio directory are not included.
     */
    data class EvidenceSummary(
        val photos: Int,
        val pttClips: Int,
        val eventLines: Int,
    )

    /**
     * Built from one log line by recentEvents; type defaults to EVENT and recordedAt to 0 when the
     * keys are missing.
     */
    data class EventEntry(
        val type: String,
        val recordedAt: Long,
        val detail: String,
    )

    fun deviceInfo(): DeviceInfo = DeviceInfo(
        model = Build.MODEL ?: "M530",
        manufacturer = Build.MANUFACTURER ?: "Android",
        androidVersion = Build.VERSION.RELEASE ?: "12",
        sdk = Build.VERSION.SDK_INT,
        serial = deviceIdentity.configuredSerial() ?: "Sin configurar",
    )

    /**
     * Returns at once; the saved file or the error arrives only through callback, on the main
     * thread, except for the permission failure, which is reported synchronously on the caller's
     * thread.
     */
    fun capturePhoto(
        lifecycleOwner: LifecycleOwner,
        callback: (Result<File>) -> Unit,
    ) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            callback(Result.failure(SecurityException("Permiso CAMERA no concedido")))
            return
        }

        // Names come from timestamp(), which includes milliseconds, so two captures within the
        // same second still get distinct files.
        val evidenceDir = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "evidence").apply { mkdirs() }
        val file = File(evidenceDir, "IMG_${timestamp()}.jpg")
        val providerFuture = ProcessCameraProvider.getInstance(context)
        // The listener and the capture callbacks run on the main thread, because getMainExecutor()
        // returns the main executor.
        providerFuture.addListener({
            try {
                val provider = providerFuture.get()
                // Clears every use case bound to the process-wide provider before binding a fresh
                // ImageCapture, so repeated calls do not pile up bindings.
                provider.unbindAll()
                val imageCapture = ImageCapture.Builder()
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                    .build()
                // bindToLifecycle throws when the owner is already destroyed or no back camera is
                // available; that lands in the catch below.
                provider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, imageCapture)
                imageCapture.takePicture(
                    ImageCapture.OutputFileOptions.Builder(file).build(),
                    getMainExecutor(),
                    object : ImageCapture.OnImageSavedCallback {
                        // After a successful save the event is logged, the upload is handed to the
                        // backend, and the camera is unbound before the caller sees the file.
                        override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                            logEvent("PHOTO_CAPTURED", JSONObject().put("path", file.absolutePath))
                            backend.uploadMedia(file, "photo")
                            provider.unbindAll()
                            callback(Result.success(file))
                        }

                        override fun onError(exception: ImageCaptureException) {
                            logEvent("PHOTO_ERROR", JSONObject().put("error", exception.message ?: "unknown"))
                            provider.unbindAll()
                            callback(Result.failure(exception))
                        }
                    },
                )
            } catch (throwable: Throwable) {
                // Reached when the provider future or binding fails; the class name stands in for
                // the error when the exception has no message.
                logEvent("PHOTO_ERROR", JSONObject().put("error", throwable.message ?: throwable.javaClass.simpleName))
                callback(Result.failure(throwable))
            }
        }, getMainExecutor())
    }

    @Synchronized
    fun startPtt(): Result<File> {
        if (micRecorder != null) {
            return Result.failure(IllegalStateException("MIC activo"))
        }
        // A second call while recording starts nothing new and reports success with the current
        // clip file.
        if (mediaRecorder != null) return Result.success(pttFile ?: File(""))
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return Result.failure(SecurityException("Permiso RECORD_AUDIO no concedido"))
        }

        // Declared outside the try so the catch can release a recorder that was created but failed
        // during configuration, prepare or start.
        var recorder: MediaRecorder? = null
        return try {
            val pttDir = File(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "ptt").apply { mkdirs() }
            val file = File(pttDir, "PTT_${timestamp()}.m4a")
            recorder = MediaRecorder()
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            // AAC at 64 000 bit/s and 16 000 Hz in an MPEG-4 container, matching the .m4a name.
            // MediaRecorder needs source, then format, then encoder, and prepare before start; any
            // other order throws IllegalStateException.
            recorder.setAudioEncodingBitRate(64_000)
            recorder.setAudioSamplingRate(16_000)
            recorder.setOutputFile(file.absolutePath)
            recorder.prepare()
            recorder.start()
            // State is stored only after start() succeeds, so any earlier failure leaves both
            // fields null and a retry can begin cleanly.
            mediaRecorder = recorder
            pttFile = file
            logEvent("PTT_DOWN", JSONObject().put("path", file.absolutePath))
            backend.publish("PTT_DOWN", JSONObject().put("fileName", file.name))
            Result.success(file)
        } catch (throwable: Throwable) {
            runCatching { recorder?.release() }
            mediaRecorder = null
            pttFile = null
            logEvent("PTT_ERROR", JSONObject().put("error", throwable.message ?: throwable.javaClass.simpleName))
            Result.failure(throwable)
        }
    }

    @Synchronized
    fun stopPtt(): Result<File?> {
        // With no active recorder this reports success with pttFile, which is then null because
        // both fields are always cleared together.
        val recorder = mediaRecorder ?: return Result.success(pttFile)
        val file = pttFile
        return try {
            // MediaRecorder.stop() throws a RuntimeException when no valid audio was captured, for
            // example right after start; the catch then releases and clears state without
            // publishing PTT_UP or uploading.
            recorder.stop()
            recorder.release()
            mediaRecorder = null
            pttFile = null
            logEvent("PTT_UP", JSONObject().put("path", file?.absolutePath ?: ""))
            backend.publish("PTT_UP", JSONObject().put("fileName", file?.name ?: ""))
            // The upload runs only when the clip actually exists on disk.
            file?.takeIf { it.exists() }?.let { backend.uploadMedia(it, "ptt") }
            Result.success(file)
        } catch (throwable: Throwable) {
            runCatching { recorder.release() }
            mediaRecorder = null
            pttFile = null
            logEvent("PTT_ERROR", JSONObject().put("error", throwable.message ?: throwable.javaClass.simpleName))
            Result.failure(throwable)
        }
    }

    /** Inicia grabación de audio continua (MIC) — separada del PTT. */
    @Synchronized
    fun startMicRecording(): Result<File> {
        // Idempotent like startPtt: an active microphone recording returns its current file
        // instead of starting another.
        if (micRecorder != null) return Result.success(micFile ?: File(""))
        // Refused while push-to-talk is active; startPtt refuses the reverse case, so at most one
        // recorder runs at a time.
        if (mediaRecorder != null) return Result.failure(IllegalStateException("PTT activo"))
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return Result.failure(SecurityException("Permiso RECORD_AUDIO no concedido"))
        }
        var recorder: MediaRecorder? = null
        return try {
            // Continuous recordings go to a separate audio directory with a MIC_ prefix, apart
            // from push-to-talk clips.
            val dir = File(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "audio").apply { mkdirs() }
            val file = File(dir, "MIC_${timestamp()}.m4a")
            val newRecorder = MediaRecorder()
            recorder = newRecorder
            newRecorder.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setAudioEncodingBitRate(64_000)
                setAudioSamplingRate(16_000)
                setOutputFile(file.absolutePath)
                prepare()
                start()
            }
            micRecorder = newRecorder
            micFile = file
            logEvent("MIC_START", JSONObject().put("path", file.absolutePath))
            backend.publish("MIC_START", JSONObject().put("fileName", file.name))
            Result.success(file)
        } catch (t: Throwable) {
            runCatching { recorder?.release() }
            micRecorder = null
            micFile = null
            logEvent("MIC_ERROR", JSONObject().put("error", t.message ?: t.javaClass.simpleName))
            Result.failure(t)
        }
    }

    @Synchronized
    fun stopMicRecording(): Result<File?> {
        // Calling while idle reports success with a null file, since micFile is cleared together
        // with micRecorder.
        val recorder = micRecorder ?: return Result.success(micFile)
        val file = micFile
        return try {
            recorder.stop()
            recorder.release()
            micRecorder = null
            micFile = null
            logEvent("MIC_STOP", JSONObject().put("path", file?.absolutePath ?: ""))
            backend.publish("MIC_STOP", JSONObject().put("fileName", file?.name ?: ""))
            // Unlike push-to-talk uploads, microphone uploads carry a title built from the file
            // name.
            file?.takeIf { it.exists() }?.let {
                backend.uploadMedia(it, "audio", JSONObject().put("title", "Audio MIC ${it.name}"))
            }
            Result.success(file)
        } catch (t: Throwable) {
            runCatching { recorder.release() }
            micRecorder = null
            micFile = null
            logEvent("MIC_ERROR", JSONObject().put("error", t.message ?: t.javaClass.simpleName))
            Result.failure(t)
        }
    }

    /**
     * True from a successful startMicRecording until the next stopMicRecording, failure or
     * release.
     */
    val isMicRecording: Boolean get() = micRecorder != null

    /**
     * The fix is accepted only if its age is 0 to 300 000 ms; a fix 400 000 ms old, or one
     * timestamped ahead of the clock (negative age), is replaced by fixed simulated coordinates.
     */
    fun triggerSos(): SosResult {
        // Sin ubicación reciente (últimos 5 minutos) se usa una ubicación simulada
        val location = bestLastKnownLocation()?.takeIf {
            val age = System.currentTimeMillis() - it.time
            age in 0..300_000
        } ?: Location("simulated").apply {
            latitude = -12.0770
            longitude = -77.0920
            accuracy = 10f
            time = System.currentTimeMillis()
        }
        val payload = JSONObject()
            .put("type", "SOS")
            .put("timestamp", System.currentTimeMillis())
            .put("model", Build.MODEL)
            .put("android", Build.VERSION.RELEASE)
            .put("latitude", location.latitude)
            .put("longitude", location.longitude)
            .put("accuracy", location.accuracy)
        // The same payload is first published to the backend and then appended to the event log,
        // whose file is returned.
        backend.publish("SOS", payload)
        return SosResult(
            file = logEvent("SOS", payload),
            location = location,
        )
    }

    /**
     * Igual que triggerSos() pero además envía la alerta al backend
     * con un callback para el destino de vídeo.
     *
     * @param onVideoTarget callback(streamPath, whipUrl) — el backend lo llama
     *                      cuando devuelve el destino de vídeo.
     */
    fun triggerSosWithVideo(
        callback: (Result<Int>) -> Unit,
        onVideoTarget: (streamPath: String, whipUrl: String) -> Unit,
    ): SosResult {
        // Local publishing and logging finish synchronously before sendSosAlert is called; when
        // callback and onVideoTarget fire is up to the backend.
        val result = triggerSos()
        backend.sendSosAlert(
            latitude = result.location?.latitude,
            longitude = result.location?.longitude,
            onSuccess = callback,
            onVideoTarget = onVideoTarget,
        )
        return result
    }

    /**
     * Same flow as triggerSosWithVideo but without a video target callback.
     */
    fun triggerSos(callback: (Result<Int>) -> Unit): SosResult {
        val result = triggerSos()
        backend.sendSosAlert(
            latitude = result.location?.latitude,
            longitude = result.location?.longitude,
            onSuccess = callback,
        )
        return result
    }

    fun markEvidence(label: String, callback: (Result<Int>) -> Unit) {
        val payload = JSONObject()
            .put("label", label)
            .put("timestamp", System.currentTimeMillis())
        // The label is kept only in the local MARKER entry; the backend call receives just the
        // callback and bookmarks the last media on its side.
        logEvent("MARKER", payload)
        backend.bookmarkLastMedia(callback)
    }

    fun telemetry(): TelemetrySnapshot {
        // Passing a null receiver returns the sticky ACTION_BATTERY_CHANGED intent without
        // registering anything, so nothing needs to be unregistered.
        val batteryIntent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val percent = batteryIntent?.let {
            val level = it.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = it.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
            // Level is scaled to a percentage and truncated, e.g. level 37 with scale 50 gives 74;
            // a missing level or non-positive scale gives -1.
            if (level >= 0 && scale > 0) ((level * 100f) / scale).toInt() else -1
        } ?: -1
        val status = batteryIntent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        // A full battery also counts as charging.
        val charging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
            status == BatteryManager.BATTERY_STATUS_FULL

        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivity.activeNetwork
        val capabilities = activeNetwork?.let(connectivity::getNetworkCapabilities)
        // Transports are checked in order, so a network reporting both Wi-Fi and cellular is
        // labeled Wi-Fi; any cellular link is labeled 4G/LTE.
        val network = when {
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true -> "Wi-Fi"
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true -> "4G/LTE"
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true -> "Ethernet"
            else -> "Sin red"
        }

        return TelemetrySnapshot(
            batteryPercent = percent,
            charging = charging,
            network = network,
            connected = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true,
            freeStorageMb = context.filesDir.usableSpace / (1024 * 1024),
        )
    }

    fun evidenceSummary(): EvidenceSummary {
        val photosDir = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "evidence")
        val pttDir = File(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "ptt")
        val eventsFile = eventFile()
        val eventLines = if (eventsFile.exists()) {
            // A log that exists but cannot be read counts as 0 lines.
            runCatching { eventsFile.useLines { it.count() } }.getOrDefault(0)
        } else {
            0
        }
        return EvidenceSummary(
            photos = photosDir.listFiles()?.count { it.isFile } ?: 0,
            pttClips = pttDir.listFiles()?.count { it.isFile } ?: 0,
            eventLines = eventLines,
        )
    }

    /**
     * Returns at most limit entries, newest first: with 20 logged lines and limit 8, the last 8
     * lines come back reversed. Malformed lines are dropped, so fewer may be returned, and a read
     * failure gives an empty list.
     */
    fun recentEvents(limit: Int = 8): List<EventEntry> {
        val file = eventFile()
        if (!file.exists()) return emptyList()
        return runCatching {
            file.readLines()
                .takeLast(limit)
                .reversed()
                .mapNotNull { line ->
                    runCatching {
                        val json = JSONObject(line)
                        val payload = json.optJSONObject("payload")
                        EventEntry(
                            type = json.optString("event", "EVENT"),
                            recordedAt = json.optLong("recordedAt", 0L),
                            detail = summarizePayload(payload),
                        )
                    }.getOrNull()
                }
        }.getOrDefault(emptyList())
    }

    /**
     * Uses the same five-minute freshness rule as triggerSos but has no simulated fallback:
     * without a fresh fix nothing is sent. It writes only to Logcat, not to the event log.
     */
    fun logGps() {
        val location = bestLastKnownLocation()?.takeIf {
            val age = System.currentTimeMillis() - it.time
            age in 0..300_000
        }
        if (location == null) {
            Log.w(TAG, "GPS: sin ubicaci\u00f3n reciente; se omite el env\u00edo")
            return
        }
        // Formats the current time, not the fix time, in UTC with a literal Z; a new formatter is
        // built per call because SimpleDateFormat is not thread-safe.
        val timestamp = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            Locale.US,
        ).apply {
            timeZone = java.util.TimeZone.getTimeZone("UTC")
        }.format(Date())
        val payload = JSONObject()
            .put("latitude", location.latitude)
            .put("longitude", location.longitude)
            .put("speed", if (location.hasSpeed()) location.speed else JSONObject.NULL)
            .put("heading", if (location.hasBearing()) location.bearing else JSONObject.NULL)
            .put("accuracy", location.accuracy)
            .put("recorded_at", timestamp)
        backend.publishGps(payload)
        Log.i(TAG, "GPS: envio HTTPS solicitado")
    }

    /**
     * Takes a fresh snapshot, publishes it, then appends it to the event log and returns that log
     * file.
     */
    fun logTelemetry(): File {
        val snapshot = telemetry()
        val payload = JSONObject()
            .put("batteryPercent", snapshot.batteryPercent)
            .put("charging", snapshot.charging)
            .put("network", snapshot.network)
            .put("connected", snapshot.connected)
            .put("freeStorageMb", snapshot.freeStorageMb)
            .put("timestamp", snapshot.timestamp)
        backend.publishTelemetry(payload)
        return logEvent("TELEMETRY", payload)
    }

    /**
     * Video notifications are only published to the backend; none of them is written to the local
     * event log.
     */
    fun notifyVideoStarted(endpoint: String) {
        val payload = JSONObject()
            .put("whipUrl", endpoint)
            .put("streamId", BackendConfig.STREAM_ID)
        backend.publish("VIDEO_STREAM_STARTED", payload)
    }

    fun notifyVideoStopped() {
        val payload = JSONObject().put("streamId", BackendConfig.STREAM_ID)
        backend.publish("VIDEO_STREAM_STOPPED", payload)
    }

    fun notifyVideoError(error: String) {
        val payload = JSONObject()
            .put("error", error)
            .put("streamId", BackendConfig.STREAM_ID)
        backend.publish("VIDEO_STREAM_ERROR", payload)
    }

    /**
     * Stops and releases both recorders, ignoring every error; no stop events are logged or
     * published and nothing is uploaded, so a clip in progress stays only on disk.
     */
    fun release() {
        runCatching { mediaRecorder?.stop() }
        runCatching { mediaRecorder?.release() }
        mediaRecorder = null
        pttFile = null
        runCatching { micRecorder?.stop() }
        runCatching { micRecorder?.release() }
        micRecorder = null
        micFile = null
    }

    /**
     * Needs either location permission; returns the newest fix across enabled providers, skipping
     * providers that throw, or null if none has a fix.
     */
    private fun bestLastKnownLocation(): Location? {
        val fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        if (!fine && !coarse) return null
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return runCatching {
            locationManager.getProviders(true)
                .mapNotNull { provider -> runCatching { locationManager.getLastKnownLocation(provider) }.getOrNull() }
                .maxByOrNull { it.time }
        }.getOrNull()
    }

    /**
     * The first matching key decides the summary, so order matters: a MARKER shows its label,
     * photo and audio events show the file name, telemetry shows e.g. Wi-Fi | 74%, and SOS shows
     * its coordinates.
     */
    private fun summarizePayload(payload: JSONObject?): String {
        if (payload == null) return ""
        return when {
            payload.has("label") -> payload.optString("label")
            payload.has("path") -> File(payload.optString("path")).name
            payload.has("error") -> payload.optString("error")
            payload.has("network") -> "${payload.optString("network")} | ${payload.optInt("batteryPercent", -1)}%"
            payload.has("latitude") -> "GPS ${payload.optDouble("latitude", 0.0)}, ${payload.optDouble("longitude", 0.0)}"
            else -> ""
        }
    }

    /**
     * Writes one JSON object per line. JSONObject.put with a null payload removes the key, so such
     * lines have no payload and summarize to an empty detail. Exceptions from appendText reach the
     * caller.
     */
    private fun logEvent(type: String, payload: JSONObject?): File {
        val file = eventFile()
        val line = JSONObject()
            .put("event", type)
            .put("recordedAt", System.currentTimeMillis())
            .put("payload", payload)
            .toString() + "\n"
        file.appendText(line)
        Log.i(TAG, "$type: $payload")
        return file
    }

    private fun eventFile(): File {
        // Creates the directory on every call so that the first write and later reads find it.
        val eventsDir = File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "m530_events").apply { mkdirs() }
        return File(eventsDir, "events.jsonl")
    }

    /**
     * Local-time stamp with milliseconds, used to name photos and audio files.
     */
    private fun timestamp(): String = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date())
}
