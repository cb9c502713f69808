/*
 * Maps each Preferences snapshot to the sound setting, emitting false when the key has never been
 * saved.
 */
package com.github.ixtelix.barcode.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SoundFlowCollector<T>(private val collector: FlowCollector<Boolean>): FlowCollector<T> {
    override suspend fun emit(value: T) {
        collector.emit((value as Preferences)[PreferencesKeys.KEY_IS_SOUND] ?: false)
    }
}
