package com.github.ixtelix.barcode

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentActivity
import com.github.ixtelix.barcode.ad.AD

class MainActivity : FragmentActivity() {

    private lateinit var mAD: AD

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The AD object is built before setContent so the composable gets an initialised instance.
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
        // Releases the ad before super.onDestroy so it is torn down while the activity still
        // exists.
        mAD.release()
        super.onDestroy()
    }

    private fun hideSystemUINew() {
        // 设置全屏, 隐藏系统栏
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val windowInsetsController =
            WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        // With this behaviour a swipe shows the system bars only for a short time before they hide
        // again.
        windowInsetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}
