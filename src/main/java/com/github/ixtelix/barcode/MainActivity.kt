/*
 * Hosts the barcode app's Compose UI in one Activity. onCreate creates and initializes an AD,
 * records whether the camera permission is already granted in the global cameraPermission state,
 * and sets App as content. If the permission is missing, it asks for it, and a grant flips that
 * state. App works out the current screen from the animated nav controller's back stack, collects
 * four preference flows from the dataStore, and passes them to AppScaffoldContent inside a
 * LoadingOverlay driven by the global isLoading flag. The AD is released in onDestroy.
 */
package com.github.ixtelix.barcode

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.github.ixtelix.barcode.ad.AD
import com.github.ixtelix.barcode.nav.CodeDestination
import com.github.ixtelix.barcode.nav.MainCreate
import com.github.ixtelix.barcode.nav.MainScan
import com.github.ixtelix.barcode.preferences.dataStore
import com.github.ixtelix.barcode.preferences.getPrefQRFlow
import com.github.ixtelix.barcode.preferences.getPrefShowTextFlow
import com.github.ixtelix.barcode.preferences.getPrefSoundFlow
import com.github.ixtelix.barcode.preferences.getPrefVibFlow
import com.github.ixtelix.barcode.ui.components.LoadingOverlay
import com.github.ixtelix.barcode.ui.theme.BarCodeTheme
import com.google.accompanist.navigation.animation.rememberAnimatedNavController

/**
 * Top-level state read by the UI; the permission callback only ever sets it to true, so a denial
 * leaves the value that onCreate checked.
 */
val cameraPermission: MutableState<Boolean> = mutableStateOf(false)

/**
 * Global flag for the overlay in App; any writer triggers recomposition of readers because it is
 * snapshot state.
 */
val isLoading: MutableState<Boolean> = mutableStateOf(false)

@OptIn(ExperimentalAnimationApi::class)
@Composable
fun App(ad: AD) {
    BarCodeTheme {
        val animatedNavController = rememberAnimatedNavController()
        // The entry is null before the graph sets its first destination, so currentDestination can
        // be null and the check below then picks MainCreate.
        val navBackStackEntry by animatedNavController.currentBackStackEntryAsState()

        //当前页面
        val currentDestination = navBackStackEntry?.destination

        //当前界面
        val codeDestination: CodeDestination =
            if (MainScan.route == currentDestination?.route) {
                MainScan
            } else {
                // Every route other than MainScan's, including a null one, maps to MainCreate.
                MainCreate
            }

        // Context is taken here and passed down so the preference flows and AppScaffoldContent
        // share one dataStore.
        val context = LocalContext.current

        // The scope is cancelled when App leaves composition, so work launched on it by
        // AppScaffoldContent does not outlive the UI.
        val coroutineScope = rememberCoroutineScope()
        // The four states below show false, false, false and true until their flows first emit
        // from this dataStore.
        val dataStore = context.dataStore

        //创建二维码音效
        val soundOn = getPrefSoundFlow(dataStore).collectAsState(false)
        //是否震动反馈
        val vibrationOn = getPrefVibFlow(dataStore).collectAsState(false)
        //创建二维码是否显示文本
        val showTextOn = getPrefShowTextFlow(dataStore).collectAsState(false)
        //创建二码类型
        val isQR = getPrefQRFlow(dataStore).collectAsState(true)
        // The preference values are passed down as State objects, not values, so children read the
        // latest value without App recomposing.
        LoadingOverlay(isLoading.value) {
            //界面内容
            AppScaffoldContent(
                animatedNavController,
                codeDestination,
                context,
                soundOn,
                vibrationOn,
                currentDestination,
                ad,
                isQR,
                showTextOn,
                coroutineScope,
                dataStore,
            )
        }
    }
}

/**
 * With launchSingleTop, calling navigateSingleTopTo(MainScan.route) twice leaves a single MainScan
 * entry on top.
 */
fun NavHostController.navigateSingleTopTo(route: String) =
    this.navigate(route) {
        // Avoid multiple copies of the same destination when
        // reselecting the same item
        launchSingleTop = true
    }

class MainActivity : FragmentActivity() {

    /**
     * Assigned in onCreate; onDestroy calls release on it and relies on onCreate having run.
     */
    private lateinit var mAD: AD

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // apply runs initAd on the new AD before it is handed to App.
        mAD = AD(this).apply { initAd() }

        // 检查相机权限
        cameraPermission.value = ContextCompat.checkSelfPermission(
            this, Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED

        setContent {
            App(mAD)
        }
        // 未授权时请求相机权限
        if (!cameraPermission.value) {
            // This works only because the launcher is registered in a property initializer, before
            // the Activity reaches STARTED, as registerForActivityResult requires.
            requestPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }


    // 请求权限的Launcher
    val requestPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            // 权限已被授予
            cameraPermission.value = true
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        // The ad object is released before the Activity's own teardown.
        mAD.release()
        super.onDestroy()
    }

    /**
     * Lets the window draw edge to edge, then hides the status and navigation bars; a swipe shows
     * them briefly instead of restoring them.
     */
    private fun hideSystemUINew() {
        // 设置全屏, 隐藏系统栏
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val windowInsetsController =
            WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        windowInsetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}
