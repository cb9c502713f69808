/*
 * Immutable value pairing an icon and a title with a route string.
 */
package com.github.ixtelix.barcode.model

import androidx.compose.ui.graphics.vector.ImageVector

data class BottomItem(
    val icon: ImageVector,
    val title: String,
    val route: String,
)
