/*
 * Renders the settings screen from three preference flags and writes each toggle back to the
 * DataStore. Current values come from State objects read during composition. The change callbacks
 * do not touch those State objects directly; each one launches a coroutine in the supplied scope
 * that calls the matching save function.
 */
package com.github.ixtelix.barcode

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.navigation.NavBackStackEntry
import com.github.ixtelix.barcode.preferences.savePrefShowText
import com.github.ixtelix.barcode.preferences.savePrefSound
import com.github.ixtelix.barcode.preferences.savePrefVibrate
import com.github.ixtelix.barcode.ui.components.ScreenSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SettingsScreenContent(
    private val soundOn: State<Boolean>,
    private val vibrationOn: State<Boolean>,
    private val showTextOn: State<Boolean>,
    private val scope: CoroutineScope,
    private val dataStore: DataStore<Preferences>,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedVisibilityScope,
        backStackEntry: NavBackStackEntry
    ) {
        ScreenSettings(
            soundOn = soundOn.value,
            vibrationOn = vibrationOn.value,
            showTextOn = showTextOn.value,
            onSoundChange = { scope.launch { savePrefSound(dataStore, it) } },
            onVibChange = { scope.launch { savePrefVibrate(dataStore, it) } },
            onShowTextChange = { scope.launch { savePrefShowText(dataStore, it) } }
        )
    }
}
