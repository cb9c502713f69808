/*
 * Replaces the MediaStore provider for the tests; install registers it under MediaStore.AUTHORITY,
 * so the app's resolver calls to that authority reach this class.
 */
package com.github.ixtelix.barcode

import android.app.PendingIntent
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import org.robolectric.Robolectric
import java.io.File

/**
 * The gallery for the tests, as Robolectric has no MediaStore: keeps each inserted image in a
 * file, and answers a write request with a PendingIntent to approve it.
 */
class FakeMediaStore : ContentProvider() {
    val files = mutableListOf<File>()

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // Each insert creates a new temp file and returns the given Uri with the file's 1-based
        // index appended. For example, the first insert gets id 1, which openFile maps back to
        // files[0].
        files += File.createTempFile("gallery", ".png")
        return ContentUris.withAppendedId(uri, files.size.toLong())
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(files[ContentUris.parseId(uri).toInt() - 1], ParcelFileDescriptor.parseMode(mode))

    override fun call(method: String, arg: String?, extras: Bundle?) = Bundle().apply {
        // Every method gets the same answer: a Bundle whose "result" holds an immutable
        // PendingIntent with the method name as its action.
        putParcelable("result", PendingIntent.getActivity(context, 0, Intent(method), PendingIntent.FLAG_IMMUTABLE))
    }

    override fun getType(uri: Uri) = "image/png"
    /**
     * The other operations do nothing: query finds nothing, and update and delete report zero
     * rows.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0

    companion object {
        fun install(): FakeMediaStore = Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
    }
}
