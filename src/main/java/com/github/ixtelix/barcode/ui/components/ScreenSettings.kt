/*
 * Draws a settings screen that holds no state of its own. The caller passes in the three switch
 * states and their change callbacks, so a toggle only reports the new value, and the screen shows
 * whatever value comes back on the next recomposition. A top bar sits above a scan section, which
 * has sound and vibration rows split by a thin divider, and a create section, which has a
 * show-text row. SettingItemCheckable builds each row from an icon, a label and a switch.
 */
package com.github.ixtelix.barcode.ui.components

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.TextFields
import androidx.compose.material.icons.outlined.Vibration
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.github.ixtelix.barcode.MainActivity
import com.github.ixtelix.barcode.R

@Composable
fun ScreenSettings(
    soundOn: Boolean,
    vibrationOn: Boolean,
    showTextOn: Boolean,
    onSoundChange: (Boolean) -> Unit,
    onVibChange: (Boolean) -> Unit,
    onShowTextChange: (Boolean) -> Unit,
) {
    Column(
        Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The context is read here, during composition, because the onBack lambda runs later
        // outside it. Back handling relies on this context being a MainActivity and goes through
        // its dispatcher, so any registered back callbacks run.
        val context = LocalContext.current
        TopBarSec(
            onBack = {
                (context as MainActivity).onBackPressedDispatcher.onBackPressed()
            },
            title = stringResource(R.string.text_settings)
        )

        Text(
            stringResource(R.string.text_scan),
            Modifier
                .padding(start = 15.dp, top = 15.dp, bottom = 15.dp)
                .align(Alignment.Start),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
        SettingItemCheckable(
            Icons.Outlined.Notifications,
            R.string.sound,
            checked = soundOn,
            onCheckedChange = onSoundChange
        )
        // This divider is 1dp tall. Padding comes before background, so the line is inset 50dp at
        // the start and 16dp at the end, and alpha 0.4 dims the onBackground colour.
        Spacer(
            modifier = Modifier
                .height(1.dp)
                .fillMaxWidth()
                .padding(start = 50.dp, end = 16.dp)
                .alpha(0.4f)
                .background(MaterialTheme.colorScheme.onBackground)
        )
        SettingItemCheckable(
            Icons.Outlined.Vibration,
            R.string.vibration,
            checked = vibrationOn,
            onCheckedChange = onVibChange
        )
        Text(
            stringResource(R.string.text_create),
            Modifier
                .padding(start = 15.dp, top = 15.dp, bottom = 15.dp)
                .align(Alignment.Start),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
        SettingItemCheckable(
            Icons.Outlined.TextFields,
            R.string.show_text,
            checked = showTextOn,
            onCheckedChange = onShowTextChange
        )
    }
}

@Composable
fun SettingItemCheckable(
    imageVector: ImageVector,
    @StringRes strId: Int,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    // padding(16.dp, 12.dp) gives 16dp of horizontal padding and 12dp of vertical padding.
    Row( Modifier
        .fillMaxWidth()
        .padding(16.dp, 12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        // The label string doubles as the icon's content description, so screen readers announce
        // the setting's name.
        Icon(imageVector, stringResource(strId))
        // weight(1f) lets the label take all the width left over, which pushes the Switch to the
        // end edge.
        Text(stringResource(strId), Modifier
            .weight(1f)
            .padding(start = 10.dp))
        // The switch only shows a new position once the caller passes the updated checked value
        // back in.
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}
