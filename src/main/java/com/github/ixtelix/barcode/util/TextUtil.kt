package com.github.ixtelix.barcode.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

/**
 * Puts the text on the clipboard.
 */
fun copyText(context: Context, clipboardManager: ClipboardManager, text: String) {
    clipboardManager.setText(AnnotatedString(text))
}

/**
 * Lets the user choose an app to send the text to.
 */
fun shareText(context: Context, text: String) {
    val intent = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, text)
    context.startActivity(Intent.createChooser(intent, null))
}

/**
 * Opens the link in the app that views it, a browser as a rule.
 */
fun openUrl(context: Context, url: String) {
    // startActivity throws ActivityNotFoundException when no app handles the Uri, as with text
    // that has no scheme.
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
