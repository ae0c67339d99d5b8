// Stand-in for the CGE renderer's ImageGLSurfaceView (a renderer is not rebuilt): it shows the picture it is
// given, unfiltered, and keeps the filter config string, time and per-index intensities that it is handed.
package org.wysaid.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.widget.ImageView

class ImageGLSurfaceView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    enum class DisplayMode { DISPLAY_ASPECT_FILL }

    interface QueryResultBitmapCallback { fun get(resultBitmap: Bitmap?) }

    interface OnSurfaceCreatedCallback { fun surfaceCreated() }

    var filterConfig = ""
        private set
    var globalTime = 0.0f
        private set
    val intensities = HashMap<Int, Float>()
    private var surfaceCreatedCallback: OnSurfaceCreatedCallback? = null

    fun setSurfaceCreatedCallback(callback: OnSurfaceCreatedCallback?) {
        surfaceCreatedCallback = callback
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        surfaceCreatedCallback?.surfaceCreated()
    }

    fun setDisplayMode(mode: DisplayMode) {
        scaleType = ScaleType.CENTER_CROP
    }

    fun setFilterWithConfig(config: String) {
        filterConfig = config
        intensities.clear()
    }

    fun setFilterIGlobalTime(time: Float) {
        globalTime = time
    }

    fun setFilterIntensityForIndexNew(intensity: Float, index: Int, count: Int, process: Boolean) {
        intensities[index] = intensity
    }

    fun getResultBitmap(callback: QueryResultBitmapCallback) {
        // Answers at once on the calling thread with a copy of the unshaded picture, or null when
        // no bitmap drawable is set; the library's view returns the filtered image.
        callback.get((drawable as? BitmapDrawable)?.bitmap?.copy(Bitmap.Config.ARGB_8888, false))
    }

    fun onResume() {}

    fun onPause() {}
}
