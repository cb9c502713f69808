/*
 * Singleton destination whose route string is exactly its object name.
 */
package com.github.ixtelix.barcode.nav

import androidx.compose.runtime.Stable

@Stable
object MainCreate : CodeDestination {
    override val route: String = "MainCreate"
}
