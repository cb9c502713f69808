/*
 * Builds the horizontal slide-in for forward navigation. The entering screen starts offset by its
 * own width, via SlideInOffset, and slides to its resting place over 500 milliseconds.
 */
package com.github.ixtelix.barcode

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.navigation.NavBackStackEntry

@OptIn(ExperimentalAnimationApi::class)
object SlideInTransition :
    (AnimatedContentScope<NavBackStackEntry>) -> EnterTransition {
    /**
     * For content 1080 pixels wide, the slide starts at x = 1080, fully outside the right edge.
     */
    override fun invoke(
        scope: AnimatedContentScope<NavBackStackEntry>,
    ): EnterTransition =
        slideInHorizontally(
            animationSpec =
                tween(500),
            initialOffsetX = SlideInOffset,
        )
}
