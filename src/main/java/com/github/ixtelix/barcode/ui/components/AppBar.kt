/*
 * Builds the app's Compose bars: a main top bar with an overflow menu, a secondary top bar with a
 * back arrow, and a bottom navigation bar. The main bar keeps the menu's open flag in remembered
 * state inside its actions slot and hands that same state object to the setting and about entries.
 * The bottom bar marks a tab selected when its route equals the current destination's route, and
 * reports taps by list index.
 */
package com.github.ixtelix.barcode.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.outlined.AddCircle
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.github.ixtelix.barcode.R
import com.github.ixtelix.barcode.model.BottomItem
import com.github.ixtelix.barcode.nav.CodeDestination
import com.github.ixtelix.barcode.nav.MainCreate
import com.github.ixtelix.barcode.nav.MainScan
import com.github.ixtelix.barcode.ui.theme.BarCodeTheme

/**
 * 顶部应用栏 主
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopBarMain(title: String, onMore: () -> Unit) {
    // Zero window insets mean the bar adds no padding for system bars, so the caller's layout must
    // handle them. The 5 dp shadow sets it apart from the content below.
    TopAppBar(title = { Text(text = title) },
        modifier = Modifier.shadow(elevation = 5.dp),
        actions = {
            val isMoreMenuExpanded = remember { mutableStateOf(false) }
            Box(Modifier
                .sizeIn(maxHeight = 64.dp)
                .fillMaxHeight()
                .wrapContentWidth(), contentAlignment = Alignment.Center) {
                // Setting the flag to true makes the DropdownMenu below recompose as expanded.
                IconButton(onClick = { isMoreMenuExpanded.value = true }) {
                    Icon(
                        imageVector = Icons.Default.MoreVert, contentDescription = "menu\n"
                    )
                }
                // Dismissal by an outside tap or back press resets the flag. The offset shifts the
                // menu 4 dp to the left of the anchor box.
                DropdownMenu(expanded = isMoreMenuExpanded.value,
                    onDismissRequest = { isMoreMenuExpanded.value = false },
                    offset = DpOffset(x = (-4).dp, y = 0.dp)) {
                    // The flag is cleared before onMore runs, so the menu is already closed when
                    // the history action takes over.
                    DropdownMenuItem(text = { Text(text = stringResource(id = R.string.text_history)) },
                        onClick = {
                            isMoreMenuExpanded.value = false
                            onMore()
                        },
                        leadingIcon = {
                            Icon(
                                painterResource(id = R.drawable.ic_baseline_history_24),
                                contentDescription = stringResource(
                                    id = R.string.menu
                                )
                            )
                        })
                    // Both entries receive the same MutableState object rather than its value, so
                    // they can read or write the shared open flag.
                    DropDownItemSetting(isMoreMenuExpanded)
                    DropDownItemAbout(isMoreMenuExpanded)
                }
            }
        },
        windowInsets = WindowInsets(0.dp, 0.dp, 0.dp, 0.dp))
}


/**
 * TopBarPreview
 */
@Preview
@Composable
fun TopBarPreview() {
    BarCodeTheme {
        // The trailing empty lambda fills onMore, so tapping the history entry in the preview does
        // nothing.
        TopBarMain(title = stringResource(id = R.string.app_name)) {}
    }
}


/**
 * 顶部应用栏 次
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopBarSec(onBack: () -> Unit, title: String) {
    // There are no actions here. The navigation icon calls onBack directly, with nothing to reset
    // first.
    TopAppBar(title = { Text(text = title) },
        modifier = Modifier.shadow(elevation = 5.dp),
        navigationIcon = {
            IconButton(onClick = onBack) {
                Icon(
                    painter = painterResource(id = R.drawable.baseline_arrow_back_24),
                    stringResource(R.string.Back)
                )
            }
        })
}

/**
 * 底部导航
 */
@Composable
fun getBottomList(): List<BottomItem> = listOf(
    BottomItem(
        icon = Icons.Default.QrCodeScanner, title = stringResource(R.string.text_scan), MainScan.route
    ),
    BottomItem(
        icon = Icons.Outlined.AddCircle,
        title = stringResource(R.string.text_create),
        route = MainCreate.route
    )
)

/**
 * Selection is computed per item by route equality. A destination whose route matches no item
 * leaves every tab unselected, and two items with the same route would both light up. The callback
 * gets the item's index, not its route, so the caller must map indexes in the same order as the
 * list. In the default list from getBottomList, 0 is scan and 1 is create.
 */
@Composable
fun BottomBar(
    currentScreen: CodeDestination,
    onTabSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
    items: List<BottomItem> = getBottomList()
) {
    NavigationBar(modifier = modifier.shadow(5.dp)) {
        // forEachIndexed supplies the index that onTabSelected reports.
        items.forEachIndexed { index: Int, item: BottomItem ->
            val isSelected = currentScreen.route == item.route
            NavigationBarItem(
                selected = isSelected,
                onClick = { onTabSelected(index) },
                icon = {
                    Icon(
                        imageVector = item.icon,
                        contentDescription = item.title
                    )
                },
                label = { Text(text = item.title) })
        }
    }
}

@Preview
@Composable
fun BottomBarPreview() {
    BarCodeTheme {
        // Passing MainScan as the current screen makes the first (scan) tab render as selected in
        // the preview.
        BottomBar(
            onTabSelected = { }, currentScreen = MainScan
        )
    }
}
