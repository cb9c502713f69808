package com.github.ixtelix.barcode

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Robolectric's ImageDecoder, behind MediaStore.Images.Media.getBitmap, gives blank bitmaps: this
 * decodes the image's real pixels, as a device does.
 */
@Implements(MediaStore.Images.Media::class)
class ShadowImagesMedia {
    companion object {
        @JvmStatic
        @Implementation
        fun getBitmap(resolver: ContentResolver, uri: Uri): Bitmap =
            resolver.openInputStream(uri)!!.use(BitmapFactory::decodeStream)
    }
}
