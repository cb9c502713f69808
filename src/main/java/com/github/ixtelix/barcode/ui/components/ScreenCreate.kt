/*
 * Shows a screen where the user types text, chooses QR code or Code 128 barcode, and turns the
 * text into an image. Typing and the radio buttons only update remembered state. Pressing Done on
 * the keyboard or the create button calls createCode, which renders a bitmap with CodeUtils and
 * saves it to the cache in a coroutine. It then passes the saved URI to onDone. The top-level
 * inputText and the saved QR preference carry the screen's state across leaving and returning, and
 * both are written back only when the screen is disposed.
 */
package com.github.ixtelix.barcode.ui.components

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.github.ixtelix.barcode.App
import com.github.ixtelix.barcode.R
import com.github.ixtelix.barcode.ext.isCode128
import com.github.ixtelix.barcode.isLoading
import com.github.ixtelix.barcode.nav.CodeDestination
import com.github.ixtelix.barcode.preferences.dataStore
import com.github.ixtelix.barcode.preferences.savePrefQR
import com.github.ixtelix.barcode.util.saveBitmapToCache
import com.github.ixtelix.barcode.util.showToast
import com.google.zxing.BarcodeFormat
import com.king.zxing.util.CodeUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds the typed text while the screen is gone; it is read only when textState is first
 * remembered and written only in onDispose.
 */
var inputText = ""

@Composable
fun ScreenCreate(
    onDone: (uri: String) -> Unit,
    onMore: () -> Unit,
    currentScreen: CodeDestination,
    onTabSelected: (index: Int) -> Unit,
    isQRCode: Boolean,
    showTextOn: Boolean,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val ds = context.dataStore
    val scope = rememberCoroutineScope()
    // The cursor starts at the end of the restored text, so for "abc" the selection is the
    // collapsed range at 3.
    val textState = remember {
        mutableStateOf(
            TextFieldValue(
                inputText,
                selection = TextRange(inputText.length)
            )
        )
    }

    // Seeded from isQRCode only on first composition; later changes to the parameter are not
    // picked up by this remembered state.
    val isQRState = remember { mutableStateOf(isQRCode) }
    val bitmapState = remember { mutableStateOf<Bitmap?>(null) }
    //防抖
    val jobState = remember { mutableStateOf<Job?>(null) }

    // Runs once when the screen leaves composition, saving the text and the QR or barcode choice.
    DisposableEffect(Unit) {
        onDispose {
            inputText = textState.value.text
            // The preference is written only when the choice differs from the value the screen was
            // opened with.
            if (isQRState.value != isQRCode) {

                // Uses the application-wide scope because the screen's rememberCoroutineScope is
                // cancelled when the composition is disposed.
                App.instance.scope.launch {
                    savePrefQR(ds, isQRState.value)
                }

            }

        }
    }

    val focusManager = LocalFocusManager.current
    val showKeyboardState = remember { mutableStateOf(true) }
    val requestFocusState = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    // The key is a remembered FocusRequester, so this runs once per entry into composition. It
    // focuses the field first and waits briefly before asking the keyboard to show.
    LaunchedEffect(requestFocusState) {
        if (showKeyboardState.value) {
            requestFocusState.requestFocus()
            delay(100)
            keyboardController?.show()
        }
    }

    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {

        TopBarMain(stringResource(R.string.text_create), onMore)

        // Bitmap sizes are converted from dp to pixels, so at density 2 the QR side is 400 px and
        // the barcode is 800 px wide.
        val pxQR = with(LocalDensity.current) { 200.dp.toPx().toInt() }
        val pxBar = with(LocalDensity.current) { 400.dp.toPx().toInt() }

        Spacer(Modifier.height(8.dp))

        // The keyboard Done action calls createCode directly and skips the job-based debounce used
        // by the create button.
        OutlinedTextField(
            value = textState.value,
            onValueChange = {
                textState.value = it
            },
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .sizeIn(minHeight = 100.dp, maxHeight = 200.dp)
                .padding(horizontal = 5.dp)
                .focusRequester(requestFocusState),
            label = { Text(stringResource(R.string.text_create)) },
            keyboardOptions = KeyboardOptions(
                imeAction = ImeAction.Done,
            ),
            keyboardActions = KeyboardActions(
                onDone = {
                    createCode(
                        2953,
                        pxQR,
                        48,
                        pxBar,
                        showTextOn,
                        textState,
                        isQRState,
                        bitmapState,
                        scope,
                        context,
                        focusManager,
                        onDone
                    )
                },
            ),
            maxLines = 80,
        )
        Spacer(Modifier.height(10.dp))
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {

            val qrLabel = stringResource(R.string.hint_qrcode)

            RadioButton(
                selected = isQRState.value,
                onClick = { isQRState.value = true },
                modifier = Modifier.semantics { contentDescription = qrLabel }
            )

            Text(text = qrLabel, fontSize = 14.sp)
            Spacer(modifier = Modifier.width(20.dp))

            val barLabel = stringResource(R.string.hint_barcode)
            RadioButton(
                selected = !isQRState.value,
                onClick = { isQRState.value = false },
                modifier = Modifier.semantics { contentDescription = barLabel }
            )

            Text(text = barLabel, fontSize = 14.sp)

            ElevatedButton(
                {
                    // A press is ignored while the previous job is still active. Because the job
                    // ends with a 400 ms delay, repeated taps within that window after a create
                    // are dropped.
                    if (jobState.value == null || !jobState.value!!.isActive) {
                        jobState.value = scope.launch {
                            createCode(
                                2953,
                                pxQR,
                                48,
                                pxBar,
                                showTextOn,
                                textState,
                                isQRState,
                                bitmapState,
                                scope,
                                context,
                                focusManager,
                                onDone
                            )

                            // Keeps the job active after createCode returns; the delay is what
                            // makes the debounce window.
                            delay(400)
                        }
                    }
                },
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 15.dp, end = 10.dp)
            ) {
                Text(stringResource(R.string.btn_create))
            }

        }


        // Takes up the remaining height so the bottom bar sits at the bottom of the column.
        Spacer(Modifier.weight(1f))

        BottomBar(currentScreen, onTabSelected)
    }


}

/**
 * Validates and truncates the text, renders the chosen code into bitmapState, then saves it and
 * reports the URI. The length limits come in as parameters: text longer than the limit is cut, so
 * 60 characters with a limit of 48 keeps the first 48.
 */
private fun createCode(
    CODE_QR_LIMIT_LENGTH: Int,
    pxQR: Int,
    CODE_BAR_LIMIT_LENGTH: Int,
    pxBar: Int,
    showTextOn: Boolean,
    textState: MutableState<TextFieldValue>,
    isQRState: MutableState<Boolean>,
    bitmapState: MutableState<Bitmap?>,
    scope: CoroutineScope,
    context: Context,
    focusManager: FocusManager,
    onDone: (uri: String) -> Unit
) {

    // Empty text returns before the loading flag is set, so nothing happens and no message is
    // shown.
    if (textState.value.text.isEmpty()) {
        return
    }
    // Every return below this point clears isLoading again, either directly or at the end of the
    // save coroutine.
    isLoading.value = true
    val source: String

    if (isQRState.value) { //生成二维码
        source =
            if (textState.value.text.length > CODE_QR_LIMIT_LENGTH)
                textState.value.text.substring(0, CODE_QR_LIMIT_LENGTH)
            else textState.value.text
        bitmapState.value = CodeUtils.createQRCode(source, pxQR, null)
    } else {  //生成条形码
        // The Code 128 check runs on the full text before truncation. Any rejected text shows a
        // toast, and no bitmap is produced.
        if (!textState.value.text.isCode128()) {
            isLoading.value = false
            showToast(R.string.toast_Illegal_char)
            return
        }
        source =
            if (textState.value.text.length > CODE_BAR_LIMIT_LENGTH) {
                textState.value.text.substring(0, CODE_BAR_LIMIT_LENGTH)
            } else textState.value.text
        // The barcode height is a quarter of its width, so an 800 px width gives a 200 px height.
        bitmapState.value = CodeUtils.createBarCode(
            source,
            BarcodeFormat.CODE_128,
            pxBar,
            pxBar / 4,
            null,
            showTextOn
        )
    }
    // A failed render only clears the loading flag, with no toast.
    if (bitmapState.value == null) {
        isLoading.value = false
        return
    }

    bitmapState.value?.let { bitmap ->
        scope.launch {
            // Saving runs in a coroutine on the screen scope; an empty URI string is treated as
            // failure and shows an error toast.
            val uri = saveBitmapToCache(context, bitmap)
            if (uri.toString().isNotEmpty()) {
                // Focus is cleared, which drops the text field's focus, before the URI is handed
                // to onDone.
                focusManager.clearFocus()
                onDone(uri.toString())
            } else showToast(R.string.toast_create_error)
            // Reached on both the success and failure branches, so loading always ends once the
            // save returns.
            isLoading.value = false
        }
    }


}
