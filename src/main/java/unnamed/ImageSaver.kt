/*
 * Saves a bitmap to a JPEG file on a background thread and reports the outcome through a callback.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ImageSaver {
    interface SaveCallback {
        fun onSaved(success: Boolean, resultPath: String?)
    }

    /** Writes the bitmap as a JPEG file in the app's pictures folder, off the main thread; with toGallery the
     *  media scanner is told of the file. */
    fun save(context: Context, bitmap: Bitmap?, toGallery: Boolean, name: String?, callback: SaveCallback) {
        Thread {
            // Without a name, the file is named by the current time in milliseconds. An existing
            // file of that name is overwritten.
            val file = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                name ?: "IMG_${System.currentTimeMillis()}.jpg")
            // A null bitmap skips the write and reports failure. Otherwise the result is
            // compress's own answer, and an IOException also counts as failure.
            val success = bitmap != null && try {
                file.parentFile?.mkdirs()
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            } catch (e: IOException) {
                false
            }
            if (success && toGallery) {
                context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
            }
            // The callback runs on the background thread, so a caller must move to the main thread
            // before touching views.
            callback.onSaved(success, if (success) file.absolutePath else null)
        }.start()
    }
}
