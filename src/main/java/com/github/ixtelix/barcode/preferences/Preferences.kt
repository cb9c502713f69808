/*
 * Stores four Boolean settings (sound, vibrate, show text, QR) in a Preferences DataStore and
 * exposes each one as a Flow. Each save function runs a single edit transaction that writes one
 * key. Each getter wraps dataStore.data in a cold Flow. Its collect passes every Preferences
 * snapshot through that setting's collector, which emits the stored Boolean, or the setting's
 * default when the key is absent.
 */
package com.github.ixtelix.barcode.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Property delegate backed by a file named settings; it yields one shared DataStore per process,
 * which callers pass to the functions below.
 */
val Context.dataStore by preferencesDataStore(name = "settings")

/**
 * Suspends until the edit transaction is written; other keys in the snapshot stay unchanged.
 */
suspend fun savePrefSound(dataStore: DataStore<Preferences>, isSound: Boolean) {
    dataStore.edit { settings ->
        settings[PreferencesKeys.KEY_IS_SOUND] = isSound
    }
}

suspend fun savePrefVibrate(dataStore: DataStore<Preferences>, isVibrate: Boolean) {
    dataStore.edit { settings ->
        settings[PreferencesKeys.KEY_IS_VIBRATE] = isVibrate
    }
}

suspend fun savePrefShowText(dataStore: DataStore<Preferences>, isShowText: Boolean) {
    dataStore.edit { settings ->
        settings[PreferencesKeys.KEY_SHOW_TEXT] = isShowText
    }
}

suspend fun savePrefQR(dataStore: DataStore<Preferences>, isQR: Boolean) {
    dataStore.edit { settings ->
        settings[PreferencesKeys.KEY_IS_QR] = isQR
    }
}


fun getPrefSoundFlow(dataStore: DataStore<Preferences>): Flow<Boolean> {
    val sourceFlow: Flow<Preferences> = dataStore.data
    return object : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            // The store is read only once collect is called, and then every new snapshot is
            // mapped: for example, a missing sound key emits false.
            sourceFlow.collect(SoundFlowCollector(collector))
        }
    }
}


fun getPrefVibFlow(dataStore: DataStore<Preferences>): Flow<Boolean> {
    val sourceFlow: Flow<Preferences> = dataStore.data
    return object : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            sourceFlow.collect(VibFlowCollector(collector))
        }
    }
}

fun getPrefShowTextFlow(dataStore: DataStore<Preferences>): Flow<Boolean> {
    val sourceFlow: Flow<Preferences> = dataStore.data
    return object : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            sourceFlow.collect(ShowTextFlowCollector(collector))
        }
    }
}

fun getPrefQRFlow(dataStore: DataStore<Preferences>): Flow<Boolean> {
    val sourceFlow: Flow<Preferences> = dataStore.data
    return object : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            sourceFlow.collect(QrFlowCollector(collector))
        }
    }
}
