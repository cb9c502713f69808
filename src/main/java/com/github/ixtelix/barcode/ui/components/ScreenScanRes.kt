/*
 * Shows the result screen for a scanned barcode. It has a top bar whose back action goes through
 * the activity's back dispatcher and the scanned text in a tinted panel of bounded height. Below
 * that is a row of copy and share buttons, plus an open button when the text is a URL, and each
 * hands the text to a util helper. The screen also ties the shared AD object to its own lifetime:
 * it claims or resumes the ad on entry, pauses it on exit, and hosts its view at the bottom.
 */
package com.github.ixtelix.barcode.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.github.ixtelix.barcode.MainActivity
import com.github.ixtelix.barcode.R
import com.github.ixtelix.barcode.ad.AD
import com.github.ixtelix.barcode.ext.isUrl
import com.github.ixtelix.barcode.util.copyText
import com.github.ixtelix.barcode.util.openUrl
import com.github.ixtelix.barcode.util.shareText

@Composable
fun ScreenScanRes(ad: AD, text: String, modifier: Modifier = Modifier) {
    // Surface puts its children in a box that passes down its minimum size, so the column and the
    // ad view overlap. The wrapContentSize(BottomCenter) on the ad view is what lets it sit at the
    // bottom instead of covering the whole screen.
    Surface(modifier = modifier) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The context is read once during composition and captured by every click lambda
            // below, including the back action.
            val context = LocalContext.current

            // The cast assumes this screen is hosted in MainActivity; a host with any other
            // context would throw ClassCastException on back.
            TopBarSec(
                onBack = {
                    (context as MainActivity).onBackPressedDispatcher.onBackPressed()
                },
                title = stringResource(R.string.text_scan_res)
            )


            // Text
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.secondaryContainer
            ) {
                // Because sizeIn comes before padding, the 40 dp top and bottom padding sits
                // inside the 100 to 350 dp height bound rather than adding to it.
                Text(
                    modifier = Modifier
                        .sizeIn(minHeight = 100.dp, maxHeight = 350.dp)
                        .wrapContentHeight()
                        .wrapContentWidth()
                        .padding(start = 20.dp, top = 40.dp, end = 20.dp, bottom = 40.dp)
                        .align(Alignment.CenterHorizontally),
                    text = text,
                )
            }

            // Btn
            Spacer(modifier = Modifier.height(20.dp))
            // SpaceEvenly spreads the buttons across the full width, whether there are two of them
            // or three.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.SpaceEvenly
            ) {
                // The clipboard manager is read from the composition and captured by the copy
                // lambda, which passes it to copyText along with the context.
                val clipboardManager = LocalClipboardManager.current


                ButtonRes(
                    onClick = {
                        copyText(context, clipboardManager, text)
                    },
                    btnText = stringResource(R.string.btn_copy),
                    imageVector = Icons.Outlined.ContentCopy
                )
                ButtonRes(
                    onClick = {
                        shareText(context, text)
                    },
                    btnText = stringResource(R.string.btn_share),
                    imageVector = Icons.Outlined.Share
                )
                // The open button is added only when isUrl holds for the text, so plain text shows
                // just copy and share.
                if (text.isUrl()) {
                    ButtonRes(
                        onClick = {
                            openUrl(context, text)
                        },
                        btnText = stringResource(R.string.btn_open),
                        imageVector = Icons.Outlined.Link
                    )
                }
            }
        }

        // Runs once per entry into composition (key is Unit), not on recomposition. If the shared
        // ad already belongs to TARGET_RES_SCAN it only resumes; otherwise it claims the ad for
        // this screen and loads it.
        LaunchedEffect(key1 = Unit, block = {
            if (ad.target == AD.TARGET_RES_SCAN) {
                ad.resume()
            } else {
                // Ad belongs to another target: switch it here and load it
                ad.target = AD.TARGET_RES_SCAN
                ad.perLoadAd()
            }
        })
        // With the key Unit, onDispose runs only when this screen leaves composition. It pairs
        // with the resume or load above, so the ad is paused whenever the screen is left.
        DisposableEffect(key1 = Unit, effect = {
            onDispose {
                ad.pause()
            }
        })
        // show ad
        AndroidView(
            factory = { ad.getAdView() },
            modifier = Modifier
                .wrapContentSize(Alignment.BottomCenter)
                .padding(bottom = 6.dp),
            update = {
            }
        )
    }
}
