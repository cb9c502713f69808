package com.github.ixtelix.barcode.util

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.github.ixtelix.barcode.R
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The FileProvider of the manifest, which serves the cache's codes/ folder. */
private const val FILE_PROVIDER = "com.github.ixtelix.barcode.fileprovider"

/**
 * Writes the bitmap as a PNG into the cache and returns its content Uri, or Uri.EMPTY when it
 * could not be written.
 */
suspend fun saveBitmapToCache(context: Context, bitmap: Bitmap): Uri = withContext(Dispatchers.IO) {
    try {
        // The codes folder is created first because the FileProvider serves only that folder.
        // Names are millisecond times, so two saves in the same millisecond write the same file.
        val file = File(File(context.cacheDir, "codes").apply { mkdirs() }, "${System.currentTimeMillis()}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        FileProvider.getUriForFile(context, FILE_PROVIDER, file)
    } catch (e: IOException) {
        Uri.EMPTY
    }
}

/**
 * Reads the image behind the Uri; null when it can't be opened or decoded.
 */
suspend fun getBitmapWithUri(contentResolver: ContentResolver, uri: Uri): Bitmap? =
    withContext(Dispatchers.IO) {
        try {
            // Also null when openInputStream returns null or decodeStream can't read the data.
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            null
        }
    }

/**
 * Adds the bitmap to the gallery as a PNG and tells the user how that went.
 */
suspend fun saveImageWithMediaStore(context: Context, bitmap: Bitmap) {
    val saved = withContext(Dispatchers.IO) {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "${System.currentTimeMillis()}.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        }
        val resolver = context.contentResolver
        // saved is false when the insert or the stream yields null, or when compress reports
        // failure.
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)?.let { uri ->
            resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } ?: false
    }
    showToastAsync(if (saved) R.string.toast_save_success else R.string.toast_save_fail)
}

/**
 * Lets the user choose an app to send the image to; the receiver is allowed to read the Uri.
 */
fun shareFile(context: Context, uri: Uri) {
    val intent = Intent(Intent.ACTION_SEND)
        .setType("image/png")
        .putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // A null title leaves the chooser's heading to the system.
    context.startActivity(Intent.createChooser(intent, null))
}
