package com.github.ixtelix.barcode

import android.content.Context
import android.hardware.Camera
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.SurfaceHolder
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.king.zxing.CameraScan
import java.util.concurrent.Executors

/**
 * Scans codes with the framework camera: shows its preview on the holder and, while analysis is
 * on, decodes the preview frames with zxing. status is 0 while released, 1 while running and 2
 * while stopped.
 */
@Suppress("DEPRECATION")
class MyCameraScan(private val context: Context, private val holder: SurfaceHolder) {
    var playBeep = false
    var vibrate = false
    var status = 0
        private set

    private var camera: Camera? = null
    private var callback: CameraScan.OnScanResultCallback? = null
    @Volatile
    private var analyzeImage = true
    @Volatile
    private var decoding = false
    private val mainHandler = Handler(Looper.getMainLooper())
    private val reader = MultiFormatReader().apply {
        setHints(
            mapOf(
                DecodeHintType.POSSIBLE_FORMATS to listOf(
                    BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
                    BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A,
                    BarcodeFormat.UPC_E, BarcodeFormat.ITF, BarcodeFormat.DATA_MATRIX
                ),
                DecodeHintType.TRY_HARDER to true
            )
        )
    }

    fun setOnScanResultCallback(callback: CameraScan.OnScanResultCallback) {
        this.callback = callback
    }

    fun setAnalyzeImage(analyze: Boolean) {
        analyzeImage = analyze
    }

    /**
     * Opens the camera when it is released, then starts its preview and the frame analysis.
     */
    fun startCamera() {
        // Camera.open() returns null on a device without a back-facing camera; nothing starts then
        // and status stays as it was.
        val cam = camera ?: Camera.open() ?: return
        camera = cam
        // A fixed quarter turn, whatever the device's rotation.
        cam.setDisplayOrientation(90)
        // Before surfaceCreated there is no valid surface; onSurfaceCreated hands it over later,
        // and the preview shows from then on.
        if (holder.surface?.isValid == true) cam.setPreviewDisplay(holder)
        // Read once per start; every frame is read as this size, so a preview size set after this
        // line would be decoded with the wrong width and height.
        val size = cam.parameters.previewSize
        cam.setPreviewCallback { data, _ -> analyze(data, size) }
        cam.startPreview()
        status = 1
    }

    /** Hands the preview the surface once it exists. */
    fun onSurfaceCreated() {
        camera?.setPreviewDisplay(holder)
    }

    fun stopCamera() {
        camera?.stopPreview()
        status = 2
    }

    fun release() {
        // The callback is cleared before release so no frame reaches analyze from a released
        // camera.
        camera?.setPreviewCallback(null)
        camera?.release()
        camera = null
        status = 0
    }

    fun enableTorch(torch: Boolean) {
        val cam = camera ?: return
        // Parameters changed on the returned object take effect only once set back on the camera.
        cam.parameters = cam.parameters.apply {
            flashMode = if (torch) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
        }
    }

    /**
     * Decodes one NV21 frame off the main thread, dropping frames while another is decoded; a
     * code found is handed to the callback on the main thread.
     */
    private fun analyze(data: ByteArray, size: Camera.Size) {
        // Frames that arrive while one is decoded are dropped, not queued, so at most one decode
        // runs at a time.
        if (!analyzeImage || decoding) return
        decoding = true
        decoder.execute {
            val result = try {
                val source = PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false
                )
                reader.decodeWithState(BinaryBitmap(HybridBinarizer(source)))
            } catch (e: ReaderException) {
                null
            } finally {
                // Runs whether a code was found or not, so the next frame starts from a fresh
                // reader.
                reader.reset()
            }
            mainHandler.post {
                // Cleared on the main thread, after the decode, so the next frame can be taken.
                decoding = false
                // A result that arrives after stopCamera, release or setAnalyzeImage(false) is
                // dropped.
                if (result != null && analyzeImage && status == 1) onResult(result)
            }
        }
    }

    private fun onResult(result: Result) {
        if (playBeep) beep.startTone(ToneGenerator.TONE_PROP_BEEP, 150)
        if (vibrate) {
            context.getSystemService(Vibrator::class.java)
                ?.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
        }
        callback?.onScanResultCallback(result)
    }

    companion object {
        /** One decoding thread and one beep for the process, whichever scanner runs. */
        private val decoder = Executors.newSingleThreadExecutor()
        private val beep by lazy { ToneGenerator(AudioManager.STREAM_MUSIC, 100) }
    }
}
