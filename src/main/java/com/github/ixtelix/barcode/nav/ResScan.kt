package com.github.ixtelix.barcode.nav

import androidx.compose.runtime.Stable
import androidx.navigation.NavType
import androidx.navigation.navArgument

@Stable
object ResScan : CodeDestination {
    /**
     * The scan result screen; the scanned text follows the route as its "textArg" path argument.
     */
    override val route: String = "ResScan"
    val routeWithArgs = "$route/{textArg}"
    val arguments = listOf(navArgument("textArg") {
        type = NavType.StringType
        // With an empty default the route opens without text, and the screen gets an empty string.
        defaultValue = ""
    })
}
