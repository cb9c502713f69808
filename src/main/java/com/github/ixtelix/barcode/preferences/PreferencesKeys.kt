/*
 * Boolean DataStore preference keys kept in one module-internal object, so reads and writes share
 * the same keys.
 */
package com.github.ixtelix.barcode.preferences

import androidx.datastore.preferences.core.booleanPreferencesKey

internal object PreferencesKeys {
    /**
     * Each key's stored name repeats its property name.
     */
    val KEY_IS_SOUND = booleanPreferencesKey("KEY_IS_SOUND")
    val KEY_IS_VIBRATE = booleanPreferencesKey("KEY_IS_VIBRATE")
    val KEY_SHOW_TEXT = booleanPreferencesKey("KEY_SHOW_TEXT")
    val KEY_IS_QR = booleanPreferencesKey("KEY_IS_QR")
}
