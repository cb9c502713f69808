/*
 * Supplies a navigation exit transition as a function object, so it can be passed wherever a
 * scope-to-ExitTransition lambda is expected.
 */
package com.github.ixtelix.barcode

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.navigation.NavBackStackEntry

internal object FadeOutExit : (AnimatedContentScope<NavBackStackEntry>) -> ExitTransition {
    /**
     * The scope is ignored, so every exit gets the same 500 ms fade.
     */
    override fun invoke(scope: AnimatedContentScope<NavBackStackEntry>): ExitTransition {
        return fadeOut(animationSpec = tween(durationMillis = 500))
    }
}
