/*
 * Adds a navigation destination whose route carries a single string segment. The segment is read
 * from the back-stack entry's arguments, with a fallback to the empty string, then percent-decoded
 * and handed with the AD instance to the result screen. The shared slide objects animate the
 * destination in and out.
 */
package com.github.ixtelix.barcode

import android.net.Uri
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.github.ixtelix.barcode.ad.AD
import com.github.ixtelix.barcode.nav.ResCreate
import com.github.ixtelix.barcode.ui.components.ScreenCreateRes
import com.google.accompanist.navigation.animation.composable

/**
 * Registers the create result screen under ResCreate's route with one path argument, decoded before display.
 */
@OptIn(ExperimentalAnimationApi::class)
fun NavGraphBuilder.createScreen(
    ad: AD,
) = composable(
    route = "${ResCreate.route}/{textArg}",
    arguments = listOf(
        navArgument("textArg") {
            type = NavType.StringType
            // Together with the null fallback below, a missing argument reaches the screen as an
            // empty string.
            defaultValue = ""
        },
    ),
    enterTransition = SlideInTransition,
    exitTransition = SlideOutTransition,
) { navBackStackEntry ->
    val text =
        navBackStackEntry.arguments?.getString("textArg", "") ?: ""

    // Reverses percent-encoding, so a segment "a%20b" is shown as "a b".
    val decodedText = Uri.decode(text)
    ScreenCreateRes(ad, decodedText)
}
