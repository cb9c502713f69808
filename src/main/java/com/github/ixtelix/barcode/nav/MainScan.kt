/*
 * Singleton destination; its route string matches the object name.
 */
package com.github.ixtelix.barcode.nav

import androidx.compose.runtime.Stable

@Stable
object MainScan : CodeDestination {
    override val route: String = "MainScan"
}
