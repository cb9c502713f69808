/*
 * Wraps the content in a Box so that a loading layer can be stacked on it; the layer is composed
 * after the content, so it is drawn on top.
 */
package com.github.ixtelix.barcode.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Shows the content, and while isLoading a dimmed layer with a progress indicator over it.
 */
@Composable
fun LoadingOverlay(isLoading: Boolean, content: @Composable () -> Unit) {
    Box {
        content()
        if (isLoading) {
            // fillMaxSize lets the layer take all the space the parent offers, and the scrim at
            // alpha 0.3 dims the content without hiding it.
            Box(
                Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.scrim.copy(alpha = 0.3f)),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        }
    }
}
