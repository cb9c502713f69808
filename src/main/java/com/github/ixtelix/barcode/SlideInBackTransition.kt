/*
 * Builds the horizontal slide-in for backward navigation: the entering screen starts one full
 * width away, taken from SlideInBackOffset, and moves to rest over 500 milliseconds.
 */
package com.github.ixtelix.barcode

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.navigation.NavBackStackEntry

@OptIn(ExperimentalAnimationApi::class)
object SlideInBackTransition :
    (AnimatedContentScope<NavBackStackEntry>) -> EnterTransition {
    /**
     * For content 1080 pixels wide, the slide starts at x = 1080, just past the right edge.
     */
    override fun invoke(
        scope: AnimatedContentScope<NavBackStackEntry>,
    ): EnterTransition =
        slideInHorizontally(
            animationSpec = tween(500),
            initialOffsetX = SlideInBackOffset,
        )
}
