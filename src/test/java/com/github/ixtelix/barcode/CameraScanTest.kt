/*
 * Drives the scan tab under Robolectric. Each test stores the sound and vibration preferences,
 * launches MainActivity through Screen, grants the camera permission and takes the shadow camera
 * that the tab opened. It feeds synthetic NV21 frames through the shadow's preview callback. It
 * then checks the Compose texts, the shadow tone generator and vibrator, and the camera's
 * parameters and state.
 */
package com.github.ixtelix.barcode

import android.hardware.Camera
import android.os.Vibrator
import com.github.ixtelix.barcode.preferences.dataStore
import com.github.ixtelix.barcode.preferences.savePrefSound
import com.github.ixtelix.barcode.preferences.savePrefVibrate
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToneGenerator

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class CameraScanTest {
    private val text = "https://example.com/scan?id=42"

    /** A 640x480 NV21 preview frame, the shadow camera's preview size, showing the code. */
    private fun frame(content: String?): ByteArray {
        // NV21 is a full-size luma plane followed by a half-size chroma plane, so 640*480*3/2 =
        // 460800 bytes. Only the luma plane is rewritten below; the chroma stays at the neutral
        // 128.
        val bytes = ByteArray(640 * 480 * 3 / 2) { 128.toByte() }
        val matrix = content?.let { MultiFormatWriter().encode(it, BarcodeFormat.QR_CODE, 400, 400) }
        for (y in 0 until 480) for (x in 0 until 640) {
            // The 400x400 QR matrix fills x 120..519 and y 40..439, centred in the frame. With
            // null content every pixel is white.
            val black = matrix != null && x in 120 until 520 && y in 40 until 440 && matrix[x - 120, y - 40]
            bytes[y * 640 + x] = if (black) 0 else 255.toByte()
        }
        return bytes
    }

    /** Hands the camera frames of the code, as a preview does, until the result shows. */
    private fun scan(camera: Camera, content: String) {
        val frame = frame(content)
        // A frame is fed only while the text is not shown yet, since the scanner drops frames
        // during a decode. waitUntil gives the decoder thread real time between feeds.
        Screen.waitUntil {
            (content in Screen.texts()).also { shown -> if (!shown) shadowOf(camera).invokePreviewCallback(frame) }
        }
    }

    private fun startScanning(sound: Boolean, vibration: Boolean): Camera {
        val context = RuntimeEnvironment.getApplication()
        // runBlocking makes sure both preferences are stored before the activity is launched.
        runBlocking {
            savePrefSound(context.dataStore, sound)
            savePrefVibrate(context.dataStore, vibration)
        }
        val activity = Screen.launch().get()
        Screen.allow(activity)
        return Screen.camera(activity)!!
    }

    @Test
    fun aScannedCodeOpensTheResultScreenWithItsText() {
        val camera = startScanning(sound = false, vibration = false)
        assertTrue(shadowOf(camera).isPreviewing)

        scan(camera, text)

        assertTrue(Screen.texts().containsAll(listOf("Scan result", text)))
    }

    @Test
    fun aFrameWithoutCodeChangesNothing() {
        val camera = startScanning(sound = true, vibration = true)
        shadowOf(camera).invokePreviewCallback(frame(null))
        // The decoder runs on its own thread; the sleep lets it finish and post its empty result
        // before the looper settles.
        Thread.sleep(1000) // for the decoder to find nothing
        Screen.settle()

        assertTrue("Torch" in Screen.texts())
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty())
        scan(camera, text)
        assertTrue(text in Screen.texts())
    }

    @Test
    fun beepAndVibrationFollowTheSettings() {
        val vibrator = RuntimeEnvironment.getApplication().getSystemService(Vibrator::class.java)!!
        scan(startScanning(sound = false, vibration = false), text)
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty())
        assertEquals(0, shadowOf(vibrator).milliseconds)

        scan(startScanning(sound = true, vibration = true), text)
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size)
        assertTrue(shadowOf(vibrator).milliseconds > 0)
    }

    @Test
    fun theTorchButtonSwitchesTheFlash() {
        val camera = startScanning(sound = false, vibration = false)
        Screen.click("Torch")
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.parameters.flashMode)
        // Without waiting out the debounce window, the second tap would be dropped and the flash
        // would stay on.
        Screen.pastDebounce()
        Screen.click("Torch")
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.parameters.flashMode)
    }

    @Test
    fun theCameraFollowsTheTabAndTheApp() {
        val controller = Screen.launch()
        Screen.allow(controller.get())
        val camera = Screen.camera(controller.get())!!
        val scanner = Screen.preview(controller.get())!!.cameraScan()

        // Pausing and stopping the activity must stop the preview without releasing the camera,
        // which status 2 shows; resuming must restart it at status 1.
        controller.pause().stop()
        assertFalse(shadowOf(camera).isPreviewing)
        assertEquals(2, scanner.status)
        controller.start().resume()
        assertTrue(shadowOf(camera).isPreviewing)
        assertEquals(1, scanner.status)

        // Leaving the scan tab must release the camera and take the preview view out of the
        // window.
        Screen.click("Create")
        assertTrue(shadowOf(camera).isReleased)
        assertEquals(0, scanner.status)
        assertNull(Screen.preview(controller.get()))
    }
}
