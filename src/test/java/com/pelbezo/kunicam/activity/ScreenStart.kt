/*
 * Fills ImageHolder.bitmap from the image property before the activity is built, then builds
 * ImageHandleActivity, runs the main looper for one second and draws its decor view into a bitmap
 * that is saved as PNG.
 */
package com.pelbezo.kunicam.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

import unnamed.ImageHolder

/** The start: `mvn test -Dtest=ScreenStart [-Dimage=<picture file>]` runs the editor in Robolectric, its host here,
 *  and writes the screen to target/screen.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreenStart {
    @Test fun start() {
        // readBytes throws if the named file is missing; decodeByteArray gives null for bytes it
        // cannot decode, and that null is stored.
        System.getProperty("image")?.let { File(it).readBytes().let { b -> ImageHolder.bitmap = BitmapFactory.decodeByteArray(b, 0, b.size) } }
        val activity = Robolectric.buildActivity(ImageHandleActivity::class.java).setup().get()
        // Advances the main looper's clock by one second, running posted and delayed work such as
        // layout, so the decor view has a size.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        val root = activity.window.decorView
        // createBitmap throws if the decor view still has zero width or height.
        val screen = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(screen))
        // The path is relative to the working directory, so target must exist; PNG is lossless, so
        // quality 100 changes nothing.
        FileOutputStream("target/screen.png").use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote target/screen.png")
    }
}
