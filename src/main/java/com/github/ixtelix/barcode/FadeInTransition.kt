/*
 * Supplies an enter transition that fades an incoming navigation destination from fully
 * transparent to opaque over 500 milliseconds.
 */
package com.github.ixtelix.barcode

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.navigation.NavBackStackEntry

@OptIn(ExperimentalAnimationApi::class)
object FadeInTransition :
    (AnimatedContentScope<NavBackStackEntry>) -> EnterTransition {
    /**
     * Builds a new fade on each call; tween's argument is the duration in milliseconds, with its
     * default easing curve.
     */
    override fun invoke(
        scope: AnimatedContentScope<NavBackStackEntry>,
    ): EnterTransition =
        fadeIn(
            animationSpec =
                tween(500),
        )
}
