/*
 * Shows short toasts from string resources, using the application instance as context; the suspend
 * variant switches to the main dispatcher first.
 */
package com.github.ixtelix.barcode.util

import android.widget.Toast
import androidx.annotation.StringRes
import com.github.ixtelix.barcode.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

fun showToast(@StringRes strId: Int) {
    Toast.makeText(App.instance, App.instance.getString(strId), Toast.LENGTH_SHORT).show()
}

suspend fun showToastAsync(@StringRes strId: Int) = coroutineScope {
    // Toast needs a main-looper thread, so background coroutines call this variant.
    withContext(Dispatchers.Main) {
        showToast(strId)
    }
}
