/*
 * Renders the scan screen and turns its callbacks into navigation. A successful scan first brings
 * MainActivity to the front, clearing activities above it, then opens the result route with the
 * scanned text as argument. The more action opens settings. Tab 0 selects the scan tab and any
 * other number the create tab. Sound and vibration flags are read from their State objects each
 * time this content composes.
 */
package com.github.ixtelix.barcode

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination
import androidx.navigation.NavHostController
import com.github.ixtelix.barcode.nav.CodeDestination
import com.github.ixtelix.barcode.nav.MainCreate
import com.github.ixtelix.barcode.nav.MainScan
import com.github.ixtelix.barcode.nav.ResScan
import com.github.ixtelix.barcode.nav.SecSettings
import com.github.ixtelix.barcode.ui.components.ScreenScan

/**
 * All values are fixed when the object is built, including currentDestination, so the tab checks
 * compare against that captured destination rather than reading the controller again.
 */
class ScanScreenContent(
    private val currentScreen: CodeDestination,
    private val context: Context,
    private val navController: NavHostController,
    private val soundOn: State<Boolean>,
    private val vibrationOn: State<Boolean>,
    private val currentDestination: NavDestination?,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedVisibilityScope,
        backStackEntry: NavBackStackEntry
    ) {
        ScreenScan(
            scanSuccess = { _: MyCameraScan, result: String ->
                val intent = Intent(context, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                context.startActivity(intent)

                // The result is always encoded, so '/', '?', '#' and '%' stay in the route argument
                navController.navigateSingleTopTo("${ResScan.route}/${Uri.encode(result)}")
            },
            onMore = { navController.navigateSingleTopTo(SecSettings.route) },
            soundOn = soundOn.value,
            vibrationOn = vibrationOn.value,
            currentScreen = currentScreen,
            onTabSelected = { destNum ->
                when (destNum) {
                    // Only 0 means scan; every other value, negatives included, falls to the
                    // create branch.
                    0 -> {
                        // A null destination becomes an empty string, which never equals the
                        // route, so navigation goes ahead; selecting the tab already shown does
                        // nothing.
                        if ((currentDestination?.route ?: "") != MainScan.route) {
                            // Pops everything above the start destination but keeps it (inclusive
                            // is false), so switching tabs does not pile screens onto the back
                            // stack.
                            navController.popBackStack(
                                navController.graph.startDestinationId,
                                false
                            )
                            navController.navigateSingleTopTo(MainScan.route)
                        }
                    }

                    else -> {
                        // Same pattern as the scan branch: skip if already on create, otherwise
                        // reset to the start destination before navigating.
                        if ((currentDestination?.route ?: "") != MainCreate.route) {
                            navController.popBackStack(
                                navController.graph.startDestinationId,
                                false
                            )
                            navController.navigateSingleTopTo(MainCreate.route)
                        }
                    }
                }
            },
            modifier = Modifier.fillMaxSize(),
        )
    }
}
