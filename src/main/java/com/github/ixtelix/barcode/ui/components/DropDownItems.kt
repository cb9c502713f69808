/*
 * Two entries for an overflow menu that share the menu's expanded state; each entry sets it to
 * false before it acts, so the menu closes whichever entry is tapped. The settings entry opens the
 * system's details screen for this package. The about entry reads the installed version name and
 * shows it after the app name in a long toast.
 */
package com.github.ixtelix.barcode.ui.components

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.github.ixtelix.barcode.R

/**
 * Closes the menu, then opens this app's page in the system settings, where the camera
 * permission is granted.
 */
@Composable
fun DropDownItemSetting(expanded: MutableState<Boolean>) {
    // Read during composition, since a CompositionLocal can only be read there; the click lambda
    // keeps this context for when it runs later.
    val context = LocalContext.current
    DropdownMenuItem(
        text = { Text(text = stringResource(R.string.text_settings)) },
        onClick = {
            expanded.value = false
            context.startActivity(
                Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.packageName, null)
                )
            )
        },
        leadingIcon = { Icon(Icons.Outlined.Settings, contentDescription = null) })
}

/**
 * Closes the menu, then shows the app's name and version.
 */
@Composable
fun DropDownItemAbout(expanded: MutableState<Boolean>) {
    val context = LocalContext.current
    // getPackageInfo is called with flags 0, which asks for no extra sections; only versionName is
    // read from the result.
    DropdownMenuItem(
        text = { Text(text = stringResource(R.string.text_about)) },
        onClick = {
            expanded.value = false
            val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
            Toast.makeText(
                context, "${context.getString(R.string.app_name)} $version", Toast.LENGTH_LONG
            ).show()
        },
        leadingIcon = { Icon(Icons.Outlined.Info, contentDescription = null) })
}
