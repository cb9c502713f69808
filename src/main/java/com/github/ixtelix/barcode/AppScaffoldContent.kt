package com.github.ixtelix.barcode

import android.content.Context
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.navigation.NavDestination
import androidx.navigation.NavHostController
import com.github.ixtelix.barcode.ad.AD
import com.github.ixtelix.barcode.nav.CodeDestination
import com.github.ixtelix.barcode.nav.MainScan
import com.google.accompanist.navigation.animation.AnimatedNavHost
import kotlinx.coroutines.CoroutineScope

/**
 * Hosts the app's navigation graph inside a Scaffold. Every argument is passed straight through to
 * AppNavGraph, so a new screen dependency needs to be added here and there.
 */
@OptIn(ExperimentalAnimationApi::class)
@Composable
internal fun AppScaffoldContent(
    navController: NavHostController,
    currentScreen: CodeDestination,
    context: Context,
    soundOn: State<Boolean>,
    vibrationOn: State<Boolean>,
    currentDestination: NavDestination?,
    ad: AD,
    isQR: State<Boolean>,
    showTextOn: State<Boolean>,
    scope: CoroutineScope,
    dataStore: DataStore<Preferences>
) {
    // The nav host's start destination is MainScan.route, so the graph built by AppNavGraph must
    // register that route. Clipping keeps screen transition animations from drawing outside the
    // padded area.
    Scaffold { innerPadding ->
        AnimatedNavHost(
            navController = navController,
            startDestination = MainScan.route,
            modifier = Modifier
                .padding(innerPadding)
                .clipToBounds(),
            builder = AppNavGraph(
                currentScreen,
                context,
                navController,
                soundOn,
                vibrationOn,
                currentDestination,
                ad,
                isQR,
                showTextOn,
                scope,
                dataStore
            )
        )
    }

}
