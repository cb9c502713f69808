/*
 * Holds composable lambdas as mutable properties of one object, so each is built once and shared
 * by every caller. The lambdas read each other at call time: settingsButton reads
 * settingsIconUntinted, and scanLine reads emptyContent. Reassigning one of those properties
 * therefore changes what later compositions of the others draw. scanLine reads maxHeight, so it
 * can only run inside a BoxWithConstraints.
 */
package com.github.ixtelix.barcode.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Static singletons for ScreenScan.kt. */
object ScreenScanSingletons {
  /**
   * A tint of Color.Unspecified draws the vector in its own colors instead of the local content
   * color.
   */
  internal var settingsIconUntinted: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.Settings, contentDescription = null, tint = Color.Unspecified)
  }

  /**
   * The click handler is empty, so pressing this button has no effect.
   */
  internal var settingsButton: @Composable () -> Unit = {
    IconButton(onClick = {}, content = settingsIconUntinted)
  }

  /**
   * With no tint given, the icon takes the current local content color.
   */
  internal var settingsIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.Settings, contentDescription = null)
  }

  internal var emptyContent: @Composable () -> Unit = {}

  // Scan line sweeping from just above the top to the bottom of the available height
  internal var scanLine: @Composable BoxWithConstraintsScope.() -> Unit = @Composable {
    val infiniteTransition = rememberInfiniteTransition()
    // maxHeight is in dp, and its raw value becomes the animation's target, so the offset later
    // read back with .dp is in the same unit.
    val parentHeight = maxHeight
    // For a 600.dp parent, y runs from -50 to 600 over 2000 ms. With Restart it then jumps back to
    // -50. Because the line is 50.dp tall, it starts just fully above the top.
    val scanPositionY = infiniteTransition.animateFloat(
        initialValue = -50f,
        targetValue = parentHeight.value,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 2000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        )
    )
    // The transparent surface color leaves only the background gradient visible. The gradient runs
    // from transparent at the top to the primary color at the bottom, so the solid edge leads the
    // downward sweep.
    Surface(
        modifier = Modifier
            .fillMaxWidth(0.8f)
            .height(50.dp)
            .offset(y = scanPositionY.value.dp)
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        MaterialTheme.colorScheme.primary.copy(alpha = 0f),
                        MaterialTheme.colorScheme.primary
                    )
                )
            ),
        shape = RoundedCornerShape(100.dp),
        color = Color.Transparent,
        contentColor = Color.Transparent,
        content = emptyContent
    )
  }
}
