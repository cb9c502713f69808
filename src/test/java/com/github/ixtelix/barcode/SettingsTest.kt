/*
 * Robolectric tests that drive the app's Compose screens through Screen and check the settings
 * switches, tab navigation and both menus against the stored preferences. clearSettings runs
 * before each test, so every switch starts off. switch and isOn find a switch by walking the
 * semantics nodes from the first one carrying its label. Settings open from History in the create
 * tab's top-bar menu, or from the scan tab's unlabeled menu button.
 */
package com.github.ixtelix.barcode

import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.state.ToggleableState
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import com.github.ixtelix.barcode.preferences.dataStore
import com.github.ixtelix.barcode.preferences.getPrefQRFlow
import com.github.ixtelix.barcode.preferences.getPrefShowTextFlow
import com.github.ixtelix.barcode.preferences.getPrefSoundFlow
import com.github.ixtelix.barcode.preferences.getPrefVibFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Labels of the three switch rows; the preferences behind them read false while unset.
     */
    private val settings = listOf("Sound", "Vibration", "Show text under bar codes")

    @Before
    fun clearSettings() = runBlocking<Unit> {
        // Emptying the app's store leaves every preference unset, which reads as off, so no test
        // sees switches another test turned on.
        RuntimeEnvironment.getApplication().dataStore.edit { it.clear() }
    }

    /** The switch on the row of the label. */
    private fun switch(label: String) = Screen.nodes().let { nodes ->
        nodes.drop(nodes.indexOfFirst { label in Screen.labels(it) })
            .first { SemanticsProperties.ToggleableState in it.config }
    }

    /**
     * True only for On. switch fails when no node carries the label: indexOfFirst then gives -1,
     * and drop throws on a negative count.
     */
    private fun isOn(label: String) = switch(label).config[SemanticsProperties.ToggleableState] == ToggleableState.On

    /** The top bar's menu, on the create tab. */
    private fun openTopMenu(): MainActivity = Screen.launch().get().also {
        Screen.click("Create")
        Screen.click("menu\n")
    }

    private fun back(activity: MainActivity) {
        activity.onBackPressedDispatcher.onBackPressed()
        Screen.settle()
    }

    @Test
    fun theSwitchesShowTheirStateAndKeepItAfterARestart() {
        openTopMenu()
        Screen.click("History")
        assertTrue(settings.none(::isOn))
        for (label in settings) {
            // Runs the switch's click action directly; the !! assumes the toggleable node has one.
            switch(label).config[SemanticsActions.OnClick].action!!()
            // The new state may not show at once, so it is polled for before asserting.
            Screen.waitUntil { isOn(label) }
            assertTrue(label, isOn(label))
        }

        // A second launch reads the switches back from the store, so finding all of them on shows
        // they were kept.
        val activity = openTopMenu()
        Screen.click("History")
        assertTrue(settings.all(::isOn))
        back(activity)
        Screen.click("Scan")
        val scanner = Screen.preview(activity)!!.cameraScan()
        // The scanner takes the sound and vibration settings as its beep and vibrate flags.
        assertTrue(scanner.playBeep && scanner.vibrate)
        // Show text has no scanner flag, so it is read from the store itself.
        assertTrue(runBlocking { getPrefShowTextFlow(activity.dataStore).first() })
    }

    @Test
    fun theBottomBarSwitchesTabsWithoutStackingThem() {
        val activity = Screen.launch().get()
        Screen.click("Create")
        assertTrue(Screen.isSelected("Create"))
        assertFalse(Screen.isSelected("Scan"))
        // Clicking the selected tab again and then switching back and forth must leave a single
        // back entry: the first back returns to Scan, and the second finishes the activity.
        Screen.click("Create")
        Screen.click("Scan")
        Screen.click("Create")
        assertTrue("Make" in Screen.texts())

        back(activity)
        assertTrue(Screen.isSelected("Scan"))
        assertFalse(activity.isFinishing)
        back(activity)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theTopBarMenuOpensSettingsThisAppsSystemPageAndAbout() {
        val activity = openTopMenu()
        Screen.click("History")
        assertTrue("Sound" in Screen.texts())
        back(activity)
        assertTrue("Make" in Screen.texts())

        // The menu closes after each item, so it is opened again.
        Screen.click("menu\n")
        Screen.click("Settings")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        assertEquals(Uri.fromParts("package", activity.packageName, null), intent.data)
        assertFalse("About" in Screen.texts())

        Screen.click("menu\n")
        Screen.click("About")
        assertEquals("BarCode 1.0", ShadowToast.getTextOfLatestToast())
        assertFalse("About" in Screen.texts())
    }

    @Test
    fun theScanTabMenuOpensSettings() {
        val activity = Screen.launch().get()
        // The scan tab's menu button is taken to be the first clickable node with no label on it
        // or on its children.
        Screen.nodes().first { SemanticsActions.OnClick in it.config && Screen.labels(it).isEmpty() &&
            it.children.all { child -> Screen.labels(child).isEmpty() } }
            .config[SemanticsActions.OnClick].action!!()
        Screen.settle()
        Screen.click("生成条码")
        assertTrue("Sound" in Screen.texts())
        back(activity)
        assertTrue("Torch" in Screen.texts())
    }

    @Test
    fun unsetPreferencesReadAsQrCodeWithEverythingElseOff() = runBlocking {
        // A new store file, apart from the app's, shows the defaults read when nothing was ever
        // written: QR code on, the rest off.
        val store = PreferenceDataStoreFactory.create {
            File(RuntimeEnvironment.getApplication().filesDir, "fresh.preferences_pb")
        }
        assertTrue(getPrefQRFlow(store).first())
        assertFalse(getPrefSoundFlow(store).first() || getPrefVibFlow(store).first() || getPrefShowTextFlow(store).first())
    }
}
