/*
 * Shows a created barcode image read from a content URI, with buttons to save it into the shared
 * image collection or share it, and an ad view pinned to the bottom. The bitmap is loaded once
 * into Compose state, and both save paths read that state, so a save pressed before loading ends
 * either does nothing or reports failure. From Android 12 on, saving asks the user to grant write
 * access to a lazily inserted MediaStore row, then compresses the bitmap into it on the IO
 * dispatcher. Older versions check or request WRITE_EXTERNAL_STORAGE and pass the bitmap to
 * saveImageWithMediaStore. The ad is resumed or loaded when the screen enters and paused when it
 * leaves.
 */
package com.github.ixtelix.barcode.ui.components

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Save
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.github.ixtelix.barcode.MainActivity
import com.github.ixtelix.barcode.R
import com.github.ixtelix.barcode.ad.AD
import com.github.ixtelix.barcode.util.getBitmapWithUri
import com.github.ixtelix.barcode.util.saveImageWithMediaStore
import com.github.ixtelix.barcode.util.shareFile
import com.github.ixtelix.barcode.util.showToast
import com.github.ixtelix.barcode.util.showToastAsync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun ScreenCreateRes(ad: AD, uriStr: String) {
    Surface(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            val context = LocalContext.current
            val scope = rememberCoroutineScope()
            // remember has no key, so the Uri is parsed only on the first composition, and a later
            // uriStr passed to the same instance is not picked up.
            val uriImage = remember {
                Uri.parse(uriStr)
            }

            // Stays null until the load below finishes; the image and both save paths skip their
            // work while it is null.
            val bmp = remember {
                mutableStateOf<Bitmap?>(null)
            }

            // Keyed on Unit, so the bitmap is read once when the screen enters composition, not on
            // recomposition.
            LaunchedEffect(Unit) {
                bmp.value = getBitmapWithUri(context.contentResolver, uriImage)
            }

            // The cast needs the screen to be hosted in MainActivity.
            TopBarSec({ (context as MainActivity).onBackPressedDispatcher.onBackPressed() }, stringResource(R.string.text_create_res))

            Spacer(Modifier.height(40.dp))

            bmp.value?.let {
                // Takes 68% of the column width, and FillWidth scales the height to keep the
                // bitmap's aspect ratio.
                Image(
                    painter = BitmapPainter(it.asImageBitmap()),
                    contentDescription = stringResource(R.string.hint_qrcode),
                    modifier = Modifier.fillMaxWidth(0.68f),
                    contentScale = ContentScale.FillWidth
                )
            }

            Spacer(Modifier.height(40.dp))

            // The buttons sit at both ends of a row 60% wide, so they are spread apart rather than
            // packed together.
            Row(
                modifier = Modifier
                    .fillMaxWidth(0.6f)
                    .padding(horizontal = 20.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // 创建文件名和MIME类型
                val fileName: String = System.currentTimeMillis().toString() + ".png"
                val format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG
                // These values are rebuilt on each recomposition, but the remembered lazy insert
                // below captures the ones from the first composition, so the row keeps the first
                // timestamped file name.
                val contentValues: ContentValues = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                }
                val resolver: ContentResolver = context.contentResolver
                // The MediaStore row is inserted once per entry into this screen, on the first
                // save below, and the write request and the write both use it.
                val uri: Uri? by remember { lazy { resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues) } }
                // Runs after the system write-access dialog; it writes only on RESULT_OK with a
                // row present, so a cancelled dialog gives no toast.
                val launcher =
                    rememberLauncherForActivityResult(contract = ActivityResultContracts.StartIntentSenderForResult()) { activityResult: ActivityResult ->
                        if (activityResult.resultCode == Activity.RESULT_OK && uri != null) {
                            // The compress and the stream work run on the IO dispatcher to keep
                            // file writing off the main thread.
                            scope.launch(Dispatchers.IO) {
                                // openOutputStream can return null, and that case goes to the
                                // failure toast.
                                val stream = uri?.let(resolver::openOutputStream)
                                if (stream != null && bmp.value != null) {
                                    // use closes the stream even if compress throws; the quality
                                    // value has no effect for PNG, which is lossless.
                                    stream.use { bmp.value?.compress(format, 100, it) }
                                    showToastAsync(R.string.toast_save_success)
                                } else {
                                    // Reached when the stream opened but no bitmap is loaded yet,
                                    // so the opened stream is still closed.
                                    stream?.close()
                                    showToastAsync(R.string.toast_save_fail)
                                }
                            }
                        }
                    }
                // Used only below Android 12; a granted request runs the same save as an already
                // granted permission.
                val exLauncher = rememberLauncherForActivityResult(contract = ActivityResultContracts.RequestPermission()) { result: Boolean ->
                    if (result) {
                        scope.launch {
                            bmp.value?.let {
                                saveImageWithMediaStore(context, it)
                            }
                        }
                    } else {
                        showToast(R.string.toast_storage_deny)
                    }
                }
                ButtonRes({
                    // createWriteRequest needs a URI the app wants to write; if the insert
                    // returned null, the click does nothing and shows no toast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        uri?.let {
                            val pendingIntent = MediaStore.createWriteRequest(resolver, listOf(it))
                            launcher.launch(
                                IntentSenderRequest.Builder(pendingIntent.intentSender).build()
                            )
                        }
                    } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // Permission was already granted, so the save runs at once without a
                        // request.
                        scope.launch {
                            bmp.value?.let {
                                saveImageWithMediaStore(context, it)
                            }
                        }
                    } else {
                        // The result arrives in exLauncher, which either saves or shows the denial
                        // toast.
                        exLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }
                }, stringResource(R.string.btn_save), Icons.Outlined.Save)
                ButtonRes({
                    // Shares the source URI the screen was opened with, not the copy written by
                    // the save button.
                    shareFile(context, uriImage)
                }, stringResource(R.string.btn_share), Icons.Outlined.Share)
            }
        }

        LaunchedEffect(Unit) {
            // A target of TARGET_RES_CREATE means the ad was already loaded for this screen, so
            // it is resumed instead of being loaded again. Any other value switches the target
            // and starts a fresh load.
            if (ad.target == AD.TARGET_RES_CREATE) {
                ad.resume()
            } else {
                ad.target = AD.TARGET_RES_CREATE
                ad.perLoadAd()
            }
        }
        // Pauses the ad whenever the screen leaves composition, matching the resume or load done
        // on entry.
        DisposableEffect(Unit) {
            onDispose {
                ad.pause()
            }
        }

        // The factory hands over the view owned by ad, and the empty update never reconfigures it;
        // wrapContentSize keeps it at its own size at the bottom center, drawn over the column.
        AndroidView(
            factory = { context -> ad.getAdView() },
            modifier = Modifier
                .wrapContentSize(Alignment.BottomCenter) // 底部居中
                .padding(bottom = 6.dp), // 添加一些边距
            update = { adView -> }
        )
    }
}
