package com.github.ixtelix.barcode

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.google.android.gms.ads.AdView
import com.google.zxing.BarcodeFormat
import com.king.zxing.util.CodeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowImagesMedia::class])
class ScanResultTest {
    /**
     * The space is kept in the link, so the result screen and the VIEW intent must carry the text
     * exactly as encoded in the code.
     */
    private val link = "https://example.com/a b"

    /** Picks the bitmap, or with none a file that is gone, in the picker that the image button starts. */
    private fun pick(activity: Activity, bitmap: Bitmap?) {
        // Lets a second pick in the same test take the tap instead of losing it to the button's
        // debounce.
        Screen.pastDebounce()
        Screen.click("Image")
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, request.intent.action)
        val file = File(activity.cacheDir, "picked.png")
        // With no bitmap, the file is deleted so the returned Uri points to nothing.
        if (bitmap == null) file.delete() else file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Decoding runs off the main thread, so this waits for either outcome: the result screen
        // or a toast.
        Screen.waitUntil { "Scan result" in Screen.texts() || ShadowToast.getLatestToast() != null }
        // Clears the started activities so a later nextStartedActivity gives the chooser or VIEW
        // intent, not the picker's.
        shadowOf(activity).clearNextStartedActivities()
    }

    @Test
    fun aPickedImageOpensTheResultScreenWithItsText() {
        val activity = Screen.launch().get()
        pick(activity, CodeUtils.createQRCode(link, 400, null))
        assertTrue(Screen.texts().containsAll(listOf("Scan result", link)))

        Screen.click("Back")
        pick(activity, CodeUtils.createBarCode("CODE-128 4711", BarcodeFormat.CODE_128, 600, 150, null, false))
        assertTrue("CODE-128 4711" in Screen.texts())
    }

    @Test
    fun anImageWithoutCodeOrThatIsGoneShowsTheToastAndStays() {
        val activity = Screen.launch().get()
        // eraseColor(-1) fills it opaque white, an image with no code in it.
        pick(activity, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(-1) })
        assertEquals("No code found in the image", ShadowToast.getTextOfLatestToast())
        assertTrue("Torch" in Screen.texts())

        ShadowToast.reset()
        pick(activity, null)
        assertEquals("No code found in the image", ShadowToast.getTextOfLatestToast())
        assertTrue("Torch" in Screen.texts())
    }

    @Test
    fun theResultScreenCopiesSharesAndOpensTheText() {
        val activity = Screen.launch().get()
        pick(activity, CodeUtils.createQRCode(link, 400, null))

        Screen.click("Copy")
        val clipboard = activity.getSystemService(ClipboardManager::class.java)!!
        assertEquals(link, clipboard.primaryClip!!.getItemAt(0).text.toString())

        Screen.click("Share")
        val chooser = shadowOf(activity).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT))

        Screen.click("Open")
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse(link), view.data)

        Screen.click("Back")
        assertTrue("Torch" in Screen.texts())
    }

    @Test
    fun openIsOfferedForWebLinksOnlyAndTheTextArrivesUnchanged() {
        val activity = Screen.launch().get()
        // Texts holding ?, #, & and % must show as given; only the http and https ones offer Open.
        for ((text, isLink) in listOf(
            "http://a.b" to true, link to true, "https://example.org/x?q=1&r=2" to true, "ftp://a.b" to false,
            "example.com" to false, "How are you? #1 at 50%" to false, "a/b?c=1#top" to false, "100%41" to false,
        )) {
            pick(activity, CodeUtils.createQRCode(text, 400, null))
            assertTrue(text, text in Screen.texts())
            assertEquals(text, isLink, "Open" in Screen.texts())
            Screen.click("Back")
        }
    }

    @Test
    fun theBannerIsResumedOnEntryAndPausedOnLeaving() {
        val activity = Screen.launch().get()
        // Runs twice so the banner must be resumed again on re-entry after being paused.
        repeat(2) {
            pick(activity, CodeUtils.createQRCode(link, 400, null))
            val banner = Screen.view<AdView>(activity)!!
            assertFalse(banner.isPaused)
            Screen.click("Back")
            assertTrue(banner.isPaused)
        }
    }
}
