/*
 * Builds the camera scanning screen, with a full-size camera preview from MyPreview and, laid over
 * it, an animated scan area, torch and gallery buttons, an overflow menu and the bottom bar. Codes
 * found by the live camera and codes decoded from a picked image both go to scanSuccess, together
 * with the MyCameraScan instance. The camera is started during composition once permission is
 * granted. A lifecycle observer then stops, restarts and releases it, and leaving composition
 * releases it too.
 */
package com.github.ixtelix.barcode.ui.components

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FlashlightOff
import androidx.compose.material.icons.filled.FlashlightOn
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.github.ixtelix.barcode.MyCameraScan
import com.github.ixtelix.barcode.R
import com.github.ixtelix.barcode.cameraPermission
import com.github.ixtelix.barcode.nav.CodeDestination
import com.github.ixtelix.barcode.ui.view.MyPreview
import com.github.ixtelix.barcode.util.showToast
import com.github.ixtelix.barcode.util.showToastAsync
import com.google.zxing.Result
import com.king.zxing.CameraScan
import com.king.zxing.util.CodeUtils
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun ScreenScan(
    scanSuccess: (MyCameraScan, String) -> Unit,
    onMore: () -> Unit,
    soundOn: Boolean,
    vibrationOn: Boolean,
    currentScreen: CodeDestination,
    onTabSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()

    // The preview view is remembered, so every recomposition keeps the same camera object.
    // cameraScan is read from it again each time, and the two flags below are reassigned on every
    // recomposition, so they follow the latest soundOn and vibrationOn.
    val preview = remember { MyPreview(ctx) }
    val cameraScan = preview.cameraScan()
    cameraScan.playBeep = soundOn
    cameraScan.vibrate = vibrationOn

    // The callback is set again on each recomposition, so it closes over the latest scanSuccess.
    // Analysis is switched off before the result is reported, so later frames are not analysed
    // again. A null result reaches scanSuccess as an empty string.
    cameraScan.setOnScanResultCallback(object : CameraScan.OnScanResultCallback {
        override fun onScanResultCallback(result: Result?): Boolean {
            cameraScan.setAnalyzeImage(false)
            scanSuccess(cameraScan, result?.text ?: "")
            return true
        }
    })

    //手动启动扫描
    if (cameraPermission.value && cameraScan.status == 0) {
        // Runs on every recomposition but only acts when permission is granted and status is 0.
        // Analysis is enabled before startCamera.
        cameraScan.setAnalyzeImage(true)
        cameraScan.startCamera()
    }

    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on lifecycle and cameraScan. If either changes, the old camera is released and its
    // observer removed before a new observer is attached. Disposal releases the camera whatever
    // state the lifecycle is in.
    DisposableEffect(key1 = lifecycle, key2 = cameraScan) {
        val lifecycleEventObserver = getCameraLifecycleObserver(cameraScan)
        lifecycle.addObserver(lifecycleEventObserver)
        onDispose {
            cameraScan.release()
            lifecycle.removeObserver(lifecycleEventObserver)
        }
    }

    // Children are stacked in order: preview, scan column, menu anchor, then bottom bar, with each
    // later one drawn over the earlier ones.
    Box(modifier, Alignment.TopCenter) {
        AndroidView(
            factory = { preview },
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(),
            update = { }
        )

        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            AnimScan(
                Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(0.55f)
                    .clipToBounds()//持久性裁减，防止绘制动画时越出边界
            )

            // Torch state exists only in this composition. It starts false whenever the Column is
            // composed anew and is never read back from the camera.
            var isLight by remember { mutableStateOf(false) }
            // A Column measures each child against the height still left, so this takes 20% of the
            // remainder. For example, in a 1000 px column the scan area takes 550 px and this
            // spacer takes 0.2 × 450 = 90 px.
            Spacer(Modifier.fillMaxHeight(0.2f))
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {

                // The flag is flipped first and the new value is passed to enableTorch. While the
                // torch is lit the icon shows FlashlightOff, the action that the next tap
                // performs.
                ButtonScanSmall(
                    onClick = {
                        isLight = !isLight
                        cameraScan.enableTorch(isLight)
                    },
                    text = stringResource(R.string.btn_light),
                    icon = if (isLight) Icons.Default.FlashlightOff else Icons.Default.FlashlightOn
                )

                Spacer(Modifier.size(60.dp, 1.dp))

                // The contract maps the pick to an optional Uri. Any result other than RESULT_OK
                // with a returned Intent, such as the user backing out, gives null, and the
                // callback below then does nothing.
                val launcher =
                    rememberLauncherForActivityResult(object : ActivityResultContract<Unit, Uri?>() {
                        override fun createIntent(context: Context, input: Unit): Intent {
                            // 创建一个Intent用于选择图片
                            val intent = Intent(Intent.ACTION_PICK)
                            intent.type = "image/*"
                            return intent
                        }

                        override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
                            //将返回的Intent解析为Uri
                            return if (resultCode == Activity.RESULT_OK && intent != null)
                                intent.data
                            else null
                        }
                    }) {
                        if (it != null) {
                            // 在后台线程解析所选图片中的条码
                            scope.launch {
                                // The catch sits inside the coroutine, where getBitmap throws when
                                // the picked image cannot be opened or decoded.
                                try {
                                    // Loading the bitmap and decoding it both run on
                                    // Dispatchers.Default. The coroutine then resumes on the
                                    // scope's own dispatcher for scanSuccess and the toast call. A
                                    // null or empty decode counts as no code found.
                                    val code =
                                        withContext(Dispatchers.Default) {
                                            CodeUtils.parseCode(
                                                MediaStore.Images.Media.getBitmap(
                                                    ctx.contentResolver,
                                                    it
                                                )
                                            )
                                        }
                                    code.run {
                                        if (!this.isNullOrEmpty())
                                            scanSuccess(cameraScan, this)
                                        else
                                            showToastAsync(R.string.toast_no_qrcode)
                                    }
                                } catch (e: IOException) {
                                    // An image that cannot be opened gets the same toast_no_qrcode
                                    // message as an image without a code.
                                    showToast(R.string.toast_no_qrcode)
                                    e.printStackTrace()
                                }
                            }
                        }
                    }

                ButtonScanSmall(
                    onClick = {
                        launcher.launch(Unit)
                    },
                    text = stringResource(R.string.btn_image),
                    icon = Icons.Default.Image
                )
            }
        }

        // A 62 dp tall anchor for the overflow menu, pinned to the top end. The menu opens from
        // this box and is shifted 4 dp left by its offset. Choosing its single item collapses the
        // menu and then calls onMore.
        Box(
            modifier = Modifier
                .height(62.dp)
                .wrapContentWidth()
                .padding(top = 4.dp, end = 4.dp)
                .align(Alignment.TopEnd),
            contentAlignment = Alignment.Center
        ) {

            var expanded by remember { mutableStateOf(false) }

            IconButton(
                onClick = { expanded = true },
            ) {
                Icon(imageVector = Icons.Default.MoreVert, contentDescription = null)
            }

            DropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false },
                offset = DpOffset(x = -4.dp, y = 0.dp)
            ) {
                DropdownMenuItem(
                    text = { Text(text = "生成条码") },
                    onClick = { expanded = false;onMore.invoke() },
                    leadingIcon = {
                        Icon(
                            imageVector = Icons.Default.QrCode,
                            contentDescription = null
                        )
                    },
                )
            }
        }

        // Aligned to the bottom centre of the outer Box, so it overlays the preview instead of
        // taking space from the Column.
        BottomBar(
            currentScreen = currentScreen,
            onTabSelected = onTabSelected,
            Modifier.align(Alignment.BottomCenter),
        )
    }
}

/**
 * Maps lifecycle events to camera calls. Each branch checks permission first and then compares
 * status with 0 or 1 before acting. Events without a listed action fall through as no-ops. The
 * else branch can only be ON_ANY, the one Event value not listed.
 */
private fun getCameraLifecycleObserver(cameraScan: MyCameraScan) =
    LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_CREATE -> {}
            // Restarts the camera after the screen returns. setAnalyzeImage is not called here, so
            // the analysis flag keeps whatever value it last had, including false after a scan.
            Lifecycle.Event.ON_START -> {
                //再次启动扫描
                if (cameraPermission.value && cameraScan.status != 1) {
                    cameraScan.startCamera()
                }
            }

            Lifecycle.Event.ON_RESUME -> {}
            Lifecycle.Event.ON_PAUSE -> {}
            // Stops the camera only when status is 1, which pairs with the restart on ON_START.
            Lifecycle.Event.ON_STOP -> {
                //停止相机
                if (cameraPermission.value && cameraScan.status == 1) {
                    cameraScan.stopCamera()
                }
            }

            // Releases on destroy unless status is 0. The DisposableEffect in ScreenScan also
            // releases the camera when it is disposed.
            Lifecycle.Event.ON_DESTROY -> {
                if (cameraPermission.value && cameraScan.status != 0) {
                    cameraScan.release()
                }
            }

            else -> throw IllegalStateException()
        }
    }

/**
 * Draws the scan area as two stacked canvases. The first holds a faint diagonal tint and a moving
 * bar, and the second, drawn on top, holds a fixed outline frame.
 */
@Composable
fun AnimScan(modifier: Modifier = Modifier) {
    BoxWithConstraints(modifier, Alignment.TopCenter) {
        val width = this@BoxWithConstraints.maxWidth
        val height = this@BoxWithConstraints.maxHeight

        val infiniteTransition = rememberInfiniteTransition()
        // centerY moves linearly from 0 to the box height in dp over 1340 ms, then back again
        // because of Reverse. A 400 dp tall box gives one 0 to 400 sweep per 1340 ms. The value is
        // passed in dp units, not pixels, to drawScanBar.
        val centerY by infiniteTransition.animateFloat(
            initialValue = 0f,
            targetValue = height.value,
            animationSpec = infiniteRepeatable(
                animation = tween(
                    durationMillis = 1340, easing = LinearEasing
                ), repeatMode = RepeatMode.Reverse
            ), label = ""
        )
        val color = MaterialTheme.colorScheme.primary
        // Remembered so the same PathEffect is reused across recompositions and animation frames.
        val pathEffect: PathEffect = remember { PathEffect.cornerPathEffect(12f) }
        Canvas(modifier = Modifier.fillMaxSize()) {

            // With end at Offset.Infinite the gradient spans the whole canvas from top left to
            // bottom right, with alpha rising from 0.03 to 0.1 of the primary colour.
            drawRect(
                brush = Brush.linearGradient(
                    0.0f to color.copy(0.03f),
                    0.5f to color.copy(0.08f),
                    1.0f to color.copy(0.1f),
                    start = Offset.Zero,
                    end = Offset.Infinite
                )
            )

            //绘制动态的渐变栏
            drawScanBar(centerY, width, color, pathEffect)
        }

        val colorStatic = MaterialTheme.colorScheme.tertiary
        val pathEffectStatic: PathEffect = remember { PathEffect.cornerPathEffect(6f) }
        Canvas(modifier = Modifier.fillMaxSize()) {
            // The frame is centred horizontally and covers 60% of the width and the full height.
            // On a 1080 px canvas it starts at x = 216 and is 648 px wide, drawn as a 4 px stroke
            // with rounded corners.
            drawRoundRect(
                color = colorStatic,
                topLeft = Offset(.2f * this.size.width, 0f),
                style = Stroke(4f, pathEffect = pathEffectStatic),
                size = Size(this.size.width * 0.6f, this.size.height),
                cornerRadius = CornerRadius(12f)
            )
        }
    }
}
