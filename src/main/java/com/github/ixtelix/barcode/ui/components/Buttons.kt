package com.github.ixtelix.barcode.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.github.ixtelix.barcode.ext.debounceClick

/**
 * An icon over its label; a tap runs onClick, and taps within the debounce window are dropped.
 */
@Composable
fun ButtonRes(onClick: () -> Unit, btnText: String, imageVector: ImageVector) {
    // debounceClick comes before padding, so the padded area takes taps as well.
    Column(
        Modifier
            .debounceClick(onClick = onClick)
            .padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // No description; the label under the icon already names the action.
        Icon(imageVector, contentDescription = null)
        Text(btnText, style = MaterialTheme.typography.labelMedium)
    }
}

/**
 * The scan tab's torch and image buttons.
 */
@Composable
fun ButtonScanSmall(onClick: () -> Unit, text: String, icon: ImageVector) =
    ButtonRes(onClick, text, icon)
