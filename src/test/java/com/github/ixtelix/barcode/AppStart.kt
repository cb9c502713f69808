package com.github.ixtelix.barcode

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app under Robolectric, the Android host here: Robolectric makes the Application (App)
 * from the manifest, then MainActivity goes from onCreate to onResume. Prints the screen shown.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        Screen.launch()
        // Prints each text on the screen, one per line.
        Screen.texts().forEach(::println)
    }
}
