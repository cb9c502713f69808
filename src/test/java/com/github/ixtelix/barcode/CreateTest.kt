package com.github.ixtelix.barcode

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import androidx.compose.ui.semantics.SemanticsProperties
import com.github.ixtelix.barcode.preferences.dataStore
import com.github.ixtelix.barcode.ui.components.inputText
import com.github.ixtelix.barcode.preferences.savePrefQR
import com.github.ixtelix.barcode.preferences.savePrefShowText
import com.google.zxing.BarcodeFormat
import com.king.zxing.util.CodeUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CreateTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun defaults() = runBlocking {
        savePrefQR(context.dataStore, true)
        savePrefShowText(context.dataStore, false)
        // inputText outlives each activity, so it is cleared to keep one test's text out of the
        // next.
        inputText = ""
    }

    private fun openCreateTab(): MainActivity = Screen.launch().get().also { Screen.click("Create") }

    /** Presses the create button, past its debounce window, and waits for the outcome. */
    private fun generate() {
        Screen.pastDebounce()
        // Cleared so the toast read afterwards comes from this press.
        ShadowToast.reset()
        Screen.click("Make")
        // Waits until isLoading is false again.
        Screen.waitUntil { !isLoading.value }
    }

    /**
     * Newest file by name. Names are millisecond times, so the latest save sorts last as long as
     * the times have the same number of digits.
     */
    private fun created(): Bitmap? = File(context.cacheDir, "codes").listFiles()
        ?.maxByOrNull { it.name }?.let { BitmapFactory.decodeFile(it.path) }

    @Test
    fun typedTextBecomesAQrCodeOnTheResultScreen() {
        openCreateTab()
        Screen.type("hello QR")
        generate()

        assertTrue("Created code" in Screen.texts())
        assertEquals("hello QR", CodeUtils.parseCode(created()))
        // No node carries progress info, so the overlay is gone.
        assertTrue(Screen.nodes().none { SemanticsProperties.ProgressBarRangeInfo in it.config })
    }

    @Test
    fun theLoadingOverlayShowsWhileLoading() {
        Screen.launch()
        isLoading.value = true
        Screen.settle()
        assertTrue(Screen.nodes().any { SemanticsProperties.ProgressBarRangeInfo in it.config })
        isLoading.value = false
        Screen.settle()
        assertTrue(Screen.nodes().none { SemanticsProperties.ProgressBarRangeInfo in it.config })
    }

    @Test
    fun aBarCodeCarriesItsTextUnderTheBarsWhenShowTextIsOn() {
        runBlocking { savePrefShowText(context.dataStore, true) }
        openCreateTab()
        Screen.click("Bar code")
        Screen.type("BAR-128")
        generate()

        assertTrue("Created code" in Screen.texts())
        val code = created()!!
        assertEquals("BAR-128", CodeUtils.parseCode(code))
        // The 400 by 100 code matches only the version drawn with its text, so the text is drawn
        // under the bars.
        assertTrue(code.sameAs(CodeUtils.createBarCode("BAR-128", BarcodeFormat.CODE_128, 400, 100, null, true)))
        assertFalse(code.sameAs(CodeUtils.createBarCode("BAR-128", BarcodeFormat.CODE_128, 400, 100, null, false)))
    }

    @Test
    fun theTextRules() {
        openCreateTab()
        // With empty text nothing is written and the create tab stays.
        generate()
        assertNull(created())
        assertTrue("Make" in Screen.texts())

        Screen.click("Bar code")
        Screen.type("héllo")
        generate()
        // The non-ASCII text is refused with a toast, and the create tab stays.
        assertEquals("Bar codes take ASCII characters only", ShadowToast.getTextOfLatestToast())
        assertTrue("Make" in Screen.texts())

        Screen.type("b".repeat(60))
        generate()
        // 60 characters are cut to the first 48 for a bar code.
        assertEquals("b".repeat(48), CodeUtils.parseCode(created()))

        Screen.click("Back")
        Screen.click("QR code")
        Screen.type("7".repeat(3000))
        generate()
        // 3000 digits are cut to the first 2953 and drawn at 200 px.
        assertTrue(created()!!.sameAs(CodeUtils.createQRCode("7".repeat(2953), 200, null)))
    }

    @Test
    fun theChosenCodeTypeIsKept() {
        openCreateTab()
        assertTrue(Screen.isSelected("QR code"))
        Screen.click("Bar code")
        // The chosen type outlives a tab switch and a new launch.
        Screen.click("Scan")
        Screen.click("Create")
        assertTrue(Screen.isSelected("Bar code"))

        openCreateTab()
        assertTrue(Screen.isSelected("Bar code"))
        assertFalse(Screen.isSelected("QR code"))
    }

    @Test
    fun theCodeIsSavedToTheGalleryAndShared() {
        val gallery = FakeMediaStore.install()
        val activity = openCreateTab()
        Screen.type("saved")
        generate()
        // Making a code writes nothing to the gallery.
        assertTrue(gallery.files.isEmpty())

        Screen.click("Save")
        val request = shadowOf(activity).lastIntentSenderRequest
        // Answers the intent sender request that Save started, as granted.
        activity.activityResultRegistry.dispatchResult(request.requestCode, Activity.RESULT_OK, null)
        Screen.waitUntil { ShadowToast.getLatestToast() != null }
        assertEquals("Saved to the gallery", ShadowToast.getTextOfLatestToast())
        assertEquals("saved", CodeUtils.parseCode(BitmapFactory.decodeFile(gallery.files.single().path)))

        Screen.click("Share")
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The receiver gets read access to the Uri.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content", uri.scheme)
        assertEquals("saved", CodeUtils.parseCode(context.contentResolver.openInputStream(uri).use(BitmapFactory::decodeStream)))
    }

    @Test
    fun belowAndroid12TheCodeIsSavedAfterTheStoragePermission() {
        val gallery = FakeMediaStore.install()
        val activity = Screen.launch().get()
        Screen.allow(activity)
        Screen.click("Create")
        Screen.type("legacy")
        generate()
        // Set after the code is made, so only the save sees Android 11, where the storage
        // permission is asked for.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)

        Screen.click("Save")
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        // Granting the requested permission lets the save go on.
        Screen.allow(activity)
        Screen.waitUntil { ShadowToast.getLatestToast() != null }

        assertEquals("Saved to the gallery", ShadowToast.getTextOfLatestToast())
        assertEquals("legacy", CodeUtils.parseCode(BitmapFactory.decodeFile(gallery.files.last().path)))
    }
}
