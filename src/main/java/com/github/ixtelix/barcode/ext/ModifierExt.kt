/*
 * Adds a clickable modifier with an unbounded ripple that drops repeat clicks. Each accepted click
 * launches a coroutine that calls the current handler and then waits the interval. Any click that
 * arrives while that job is still active is ignored.
 */
package com.github.ixtelix.barcode.ext

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun Modifier.debounceClick(
    debounceInterval: Long = 400L,
    onClick: () -> Unit
): Modifier = composed {
    // Lets the remembered click lambda call the newest onClick after recomposition.
    val currentOnClick by rememberUpdatedState(onClick)

    val scope = rememberCoroutineScope()
    var job by remember {
        mutableStateOf<Job?>(null)
    }

    val interactionSource = remember { MutableInteractionSource() }
    clickable(interactionSource, rememberRipple(bounded = false)) {
        // Ignore clicks while the previous click's debounce window is still running
        if (job?.isActive != true) {
            // The handler runs before the delay, so the first click acts at once; with 400 ms, a
            // second click 100 ms later is dropped.
            job = scope.launch {
                currentOnClick()
                delay(debounceInterval)
            }
        }
    }
}
