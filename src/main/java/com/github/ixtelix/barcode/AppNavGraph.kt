/*
 * Builds the app's navigation graph as a plain function over a NavGraphBuilder, registering the
 * scan, scan-result, create and settings destinations plus whatever createScreen(ad) adds, each
 * with its own enter and exit animation. The constructor captures the nav controller, the current
 * destination and several Compose State flags, which the screen lambdas read when they compose.
 * Tab switches and the create screen's callbacks all route back through the same navController, so
 * navigation always goes through navigateSingleTopTo.
 */
package com.github.ixtelix.barcode

import android.content.Context
import android.net.Uri
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.navigation.NavDestination
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import com.github.ixtelix.barcode.ad.AD
import com.github.ixtelix.barcode.nav.CodeDestination
import com.github.ixtelix.barcode.nav.MainCreate
import com.github.ixtelix.barcode.nav.MainScan
import com.github.ixtelix.barcode.nav.ResCreate
import com.github.ixtelix.barcode.nav.ResScan
import com.github.ixtelix.barcode.nav.SecSettings
import com.github.ixtelix.barcode.ui.components.ScreenCreate
import com.github.ixtelix.barcode.ui.components.ScreenScanRes
import com.google.accompanist.navigation.animation.composable
import kotlinx.coroutines.CoroutineScope

/**
 * 注册各导航目的地及其转场动画。
 */
class AppNavGraph(
    private val currentScreen: CodeDestination,
    private val context: Context,
    private val navController: NavHostController,
    private val soundOn: State<Boolean>,
    private val vibrationOn: State<Boolean>,
    private val currentDestination: NavDestination?,
    private val ad: AD,
    private val isQR: State<Boolean>,
    private val showTextOn: State<Boolean>,
    private val scope: CoroutineScope,
    private val dataStore: DataStore<Preferences>
) : (NavGraphBuilder) -> Unit {
    /**
     * Being a (NavGraphBuilder) -> Unit lets an instance be passed directly where a graph-builder
     * lambda is expected; with(builder) makes every composable call below register on that builder
     * in this order.
     */
    override fun invoke(builder: NavGraphBuilder) = with(builder) {
        composable(
            MainScan.route,
            enterTransition = FadeInTransition,
            exitTransition = FadeOutExit,
        ) {
            // ScanScreenContent returns a callable that is invoked at once with this destination's
            // animated scope and its back stack entry.
            ScanScreenContent(currentScreen, context, navController, soundOn, vibrationOn, currentDestination)(this, it)
        }
        // Navigation decodes the "textArg" once; a missing or null one falls back to an empty
        // string, so the result screen always gets a non-null text. The screen exits by sliding
        // out fully to the right (offset = width) over 500 ms.
        composable(
            ResScan.routeWithArgs,
            arguments = ResScan.arguments,
            enterTransition = { slideInHorizontally(animationSpec = tween(500), initialOffsetX = IntIdentity) },
            exitTransition = { slideOutHorizontally(animationSpec = tween(500), targetOffsetX = { it }) }
        ) { backStackEntry ->
            val text = backStackEntry.arguments?.getString("textArg", "") ?: ""
            ScreenScanRes(ad, text, Modifier.fillMaxSize())
        }
        composable(
            MainCreate.route,
            enterTransition = { fadeIn(animationSpec = tween(500)) },
            exitTransition = { fadeOut(animationSpec = tween(500)) }
        ) {
            // onDone runs the text through Uri.encode so characters that would break the route
            // path are escaped; for example "a/b c" becomes "a%2Fb%20c", giving ResCreate.route +
            // "/a%2Fb%20c". Reading isQR.value and showTextOn.value inside this lambda makes the
            // screen recompose when those flags change.
            ScreenCreate(
                onDone = { text: String ->
                    navController.navigateSingleTopTo(ResCreate.route + "/" + Uri.encode(text))
                },
                onMore = { navController.navigateSingleTopTo(SecSettings.route) },
                currentScreen = currentScreen,
                onTabSelected = { index ->
                    if (index == 0) {
                        // Tab index 0 means scan and any other index means create.
                        // currentDestination is the value captured at construction, and a null one
                        // compares as "", so it never matches and navigation proceeds.
                        if ((currentDestination?.route ?: "") != MainScan.route) {
                            // Popping back to the start destination without removing it clears the
                            // screens above it, so switching tabs does not keep growing the back
                            // stack.
                            navController.popBackStack(navController.graph.startDestinationId, false)
                            navController.navigateSingleTopTo(MainScan.route)
                        }
                    } else {
                        // Mirrors the scan branch for the create tab, using the same
                        // pop-then-navigate order.
                        if ((currentDestination?.route ?: "") != MainCreate.route) {
                            navController.popBackStack(navController.graph.startDestinationId, false)
                            navController.navigateSingleTopTo(MainCreate.route)
                        }
                    }
                },
                isQRCode = isQR.value,
                showTextOn = showTextOn.value,
                modifier = Modifier.fillMaxSize()
            )
        }
        createScreen(ad)
        composable(
            SecSettings.route,
            enterTransition = SlideInBackTransition,
            exitTransition = SlideOutBackTransition
        ) {
            // The settings screen receives the State objects themselves rather than their values,
            // together with the coroutine scope and the preferences DataStore.
            SettingsScreenContent(soundOn, vibrationOn, showTextOn, scope, dataStore)(this, it)
        }
    }
}
