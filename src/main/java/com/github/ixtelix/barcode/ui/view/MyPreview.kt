package com.github.ixtelix.barcode.ui.view

import android.content.Context
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.github.ixtelix.barcode.MyCameraScan

/**
 * The camera preview of the scan tab, and the scanner that draws on it.
 */
class MyPreview(context: Context) : SurfaceView(context), SurfaceHolder.Callback {
    private val cameraScan = MyCameraScan(context, holder)

    init {
        // The callback lets surfaceCreated hand the surface to a camera that may have started
        // before the surface existed.
        holder.addCallback(this)
    }

    fun cameraScan(): MyCameraScan = cameraScan

    override fun surfaceCreated(holder: SurfaceHolder) = cameraScan.onSurfaceCreated()

    /**
     * Size changes and destruction are ignored; nothing here stops the camera when the surface
     * goes.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {}
}
