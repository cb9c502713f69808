package com.github.ixtelix.barcode.nav

import androidx.compose.runtime.Stable

@Stable
object ResCreate : CodeDestination {
    /**
     * The created code's screen; the Uri of its image follows the route as its "textArg" path
     * argument (ScreenCreateRoute.kt registers it).
     */
    override val route: String = "ResCreate"
}
