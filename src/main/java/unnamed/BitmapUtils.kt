/*
 * Scales bitmaps with filtering on.
 */
package unnamed

import android.graphics.Bitmap

object BitmapUtils {
    /** A copy of the given size; the source is recycled when asked. */
    fun resize(bitmap: Bitmap, recycle: Boolean, height: Int, width: Int): Bitmap {
        // Takes height before width, the reverse of createScaledBitmap's order.
        val result = Bitmap.createScaledBitmap(bitmap, width, height, true)
        // Recycles only when a new bitmap came back, since createScaledBitmap may return the
        // source itself.
        if (recycle && result != bitmap) bitmap.recycle()
        return result
    }
}
