/*
 * Two Robolectric tests of what launching the app does, with and without the camera permission.
 * Without it, the scan tab shows, the activity asks for the camera alone, and no camera is set up.
 * With the permission granted before launch, nothing is asked and the camera is present.
 */
package com.github.ixtelix.barcode

import android.Manifest
import com.google.android.gms.ads.initialization.AdapterStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun theAppStartsOnTheScanTabAndAsksForTheCamera() {
        val activity = Screen.launch().get()

        assertTrue(Screen.texts().containsAll(listOf("Scan", "Create", "Torch", "Image")))
        assertTrue(Screen.isSelected("Scan"))
        assertEquals(AdapterStatus.State.READY, App.adState)
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        assertNull(Screen.camera(activity))
    }

    @Test
    fun withTheCameraAllowedItScansWithoutAsking() {
        // Granted before launch so the activity finds it already held when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = Screen.launch().get()

        assertNull(shadowOf(activity).lastRequestedPermission)
        assertNotNull(Screen.camera(activity))
    }
}
