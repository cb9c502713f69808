/*
 * Singleton destination with a fixed route equal to its name.
 */
package com.github.ixtelix.barcode.nav

import androidx.compose.runtime.Stable

@Stable
object SecSettings : CodeDestination {
    override val route: String = "SecSettings"
}
