/*
 * Builds the horizontal slide-out for forward navigation. The leaving screen travels from rest to
 * an offset equal to its own width, via SlideOutOffset, over 500 milliseconds.
 */
package com.github.ixtelix.barcode

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideOutHorizontally
import androidx.navigation.NavBackStackEntry

@OptIn(ExperimentalAnimationApi::class)
object SlideOutTransition :
    (AnimatedContentScope<NavBackStackEntry>) -> ExitTransition {
    /**
     * For content 1080 pixels wide, the slide ends at x = 1080, fully outside the right edge.
     */
    override fun invoke(
        scope: AnimatedContentScope<NavBackStackEntry>,
    ): ExitTransition =
        slideOutHorizontally(
            animationSpec = tween(500),
            targetOffsetX = SlideOutOffset,
        )
}
