/*
 * Runs the editing screen under Robolectric with native graphics and checks it through its views.
 * It checks which lists and panels show and what config string and intensities the GL view
 * receives. It also checks what gets saved and shared, and how locked items and the unlock-all
 * purchase behave. Each test opens a fresh screen with a picture put in ImageHolder and advances
 * the main looper so fades and posted work finish. It then drives the screen with clicks, touches
 * and drags. The @After step clears the picture and makes billing answer unpaid again, so one case
 * does not leak that state into the next.
 */
package com.pelbezo.kunicam.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Looper
import android.preference.PreferenceManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import org.wysaid.view.ImageGLSurfaceView
import unnamed.BillingClient
import unnamed.FilterType
import unnamed.ImageHolder
import unnamed.PurchaseHelper
import unnamed.R
import upink.camera.com.commonlib.view.TypeBtnRecylerView

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageHandleActivityTest {
    /**
     * A 40 by 30 picture handed to the screen, compared by identity in the first test.
     */
    private val picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)

    @After fun reset() {
        ImageHolder.bitmap = null
        BillingClient.answerPaid(false)
    }

    /**
     * Runs the main-looper tasks due within the given time. The default of 600 ms is longer than
     * the 200 ms fades.
     */
    private fun idle(ms: Long = 600) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The picture must be in place before the activity is built, since setup runs the screen
     * through create and resume. Passing null opens it with no picture.
     */
    private fun open(bitmap: Bitmap? = picture): ImageHandleActivity {
        ImageHolder.bitmap = bitmap
        val activity = Robolectric.buildActivity(ImageHandleActivity::class.java).setup().get()
        idle()
        return activity
    }

    /**
     * Fails at once when the id is missing from the layout.
     */
    private fun <T : View> ImageHandleActivity.view(id: Int): T = findViewById<T>(id)!!

    private fun ImageHandleActivity.glView() = view<ImageGLSurfaceView>(R.id.imageFilterGlView)

    private fun ImageHandleActivity.tapItem(list: Int, position: Int) {
        // Some lists sit inside a TypeBtnRecylerView, whose inner recyclerView is the one to
        // scroll and tap.
        val recyclerView = view<View>(list).let { if (it is TypeBtnRecylerView) it.recyclerView else it as RecyclerView }
        // Scrolling first makes sure a holder is bound, since findViewHolderForAdapterPosition
        // returns null for positions that are not laid out.
        recyclerView.scrollToPosition(position)
        idle()
        recyclerView.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /**
     * Sends a zero-time event at the view's vertical middle. x defaults to 1, near the left edge.
     */
    private fun touch(view: View, action: Int, x: Float = 1.0f) =
        view.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, action, x, view.height / 2.0f, 0))

    private fun drag(seekBar: View, fraction: Float) {
        // Maps a fraction onto the track between the paddings. With width 200 and paddings of 10,
        // a fraction of 0.5 gives x = 10 + 0.5 * 180 = 100.
        val x = seekBar.paddingLeft + fraction * (seekBar.width - seekBar.paddingLeft - seekBar.paddingRight)
        // Down, move and up at one point, so the bar sees a whole seek.
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)) {
            touch(seekBar, action, x)
        }
    }

    @Test fun opensWithTheHandedPictureOrTheFallback() {
        val activity = open()
        assertSame(picture, (activity.view<ImageView>(R.id.originImageView).drawable as BitmapDrawable).bitmap)
        // The glitch tab is the selected one at start, with its list shown and the lookup list
        // hidden.
        assertTrue(activity.view<View>(R.id.glitchbutton).isSelected)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.glitchlistview).visibility)
        assertEquals(View.GONE, activity.view<View>(R.id.lookupfilterlistview).visibility)
        for (list in intArrayOf(R.id.lookupfilterlistview, R.id.glitchlistview, R.id.grainlistview, R.id.adjusttypelistview)) {
            assertTrue(activity.view<RecyclerView>(list).adapter!!.itemCount > 0)
        }
        // With no picture handed in, the screen must still show some bitmap.
        assertNotNull((open(null).view<ImageView>(R.id.originImageView).drawable as BitmapDrawable).bitmap)
    }

    @Test fun lookupFilterAppliesAndItsSecondTapTogglesTheSeekBar() {
        val activity = open()
        activity.view<View>(R.id.filterbutton).performClick()
        idle()
        assertEquals(View.VISIBLE, activity.view<View>(R.id.lookupfilterlistview).visibility)
        // Lookup 1 is Cold, so the stack holds its rule at the default 1.00 and the short name L2
        // is shown.
        activity.tapItem(R.id.lookupfilterlistview, 1)
        assertTrue(activity.glView().filterConfig.contains("@adjust lut cold.png 1.00"))
        assertEquals("L2", activity.view<TextView>(R.id.showProgressTextView).text.toString())
        val seekBar = activity.view<View>(R.id.lookupfilterSeekBar)
        // A second tap on the selected item shows the seek bar, and a third hides it.
        activity.tapItem(R.id.lookupfilterlistview, 1)
        assertEquals(View.VISIBLE, seekBar.visibility)
        activity.tapItem(R.id.lookupfilterlistview, 1)
        assertEquals(View.GONE, seekBar.visibility)
    }

    @Test fun glitchAndThreeDTurnEachOtherOffAndTouchMovesTime() {
        val activity = open()
        activity.tapItem(R.id.glitchlistview, 0)
        val glView = activity.glView()
        assertTrue(glView.filterConfig.contains("@glitch rgb 1.00"))
        // Position 4 is the first 3D item, after the four glitches. Choosing it writes 0 for the
        // glitch in the string and on the GL view, and 0.50 for the 3D effect.
        activity.tapItem(R.id.glitchlistview, 4)
        assertTrue(glView.filterConfig.contains("@threed anaglyph 0.50"))
        assertTrue(glView.filterConfig.contains("@glitch rgb 0.00"))
        assertEquals(0.0f, glView.intensities[activity.getGroupFilter().getAdjustConfig(FilterType.GLITCH).index])
        // Choosing a glitch again sets the 3D value to 0. GLITCH comes before ThreeD_Effect in the
        // enum, so its rule comes first.
        activity.tapItem(R.id.glitchlistview, 1)
        assertTrue(glView.filterConfig.contains("@glitch scanline 1.00 @threed anaglyph 0.00"))
        val time = glView.globalTime
        // A touch on the picture advances the GL view's effect time.
        touch(activity.view(R.id.originImageView), MotionEvent.ACTION_DOWN)
        assertTrue(glView.globalTime > time)
    }

    @Test fun lightLeakAppliesAndTheTypeButtonCyclesItsBlend() {
        val activity = open()
        activity.view<View>(R.id.lightleakbutton).performClick()
        idle()
        activity.tapItem(R.id.lightleaklistcontainer, 0)
        assertTrue(activity.glView().filterConfig.contains("@blend screen leak1.jpg 1.00"))
        val typeButton = activity.view<TypeBtnRecylerView>(R.id.lightleaklistcontainer).typeButton
        // The type button starts at screen, shown in capitals. One click moves it to lighten and
        // rebuilds the leak's blend rule.
        assertEquals("SCREEN", typeButton.text.toString())
        typeButton.performClick()
        assertEquals("LIGHTEN", typeButton.text.toString())
        assertTrue(activity.glView().filterConfig.contains("@blend lighten leak1.jpg 1.00"))
    }

    @Test fun grainAppliesADustOverlay() {
        val activity = open()
        activity.view<View>(R.id.grainbutton).performClick()
        idle()
        // Grain 1 puts dust2.jpg under a screen blend at a value of 1.
        activity.tapItem(R.id.grainlistview, 1)
        assertTrue(activity.glView().filterConfig.contains("@blend screen dust2.jpg 1.00"))
    }

    @Test fun intensitySeekBarChangesTheEffectValueOnTheGlView() {
        val activity = open()
        activity.view<View>(R.id.filterbutton).performClick()
        idle()
        activity.tapItem(R.id.lookupfilterlistview, 0)
        // The second tap on the same item brings up the seek bar to drag.
        activity.tapItem(R.id.lookupfilterlistview, 0)
        drag(activity.view(R.id.lookupfilterSeekBar), 0.5f)
        val config = activity.getGroupFilter().getAdjustConfig(FilterType.FILTER_LOOKUP)
        // Half the bar gives about 0.5 on the 0 to 1 range. The GL view gets the same value at the
        // rule's index, and the label shows it with two decimals.
        assertEquals(0.5f, config.value, 0.05f)
        assertEquals(config.value, activity.glView().intensities[config.index])
        assertEquals(String.format("%.2f", config.value), activity.view<TextView>(R.id.showProgressTextView).text.toString())
    }

    @Test fun adjustToolOpensItsPanelAndDoneRestoresTheLayout() {
        val activity = open()
        activity.view<View>(R.id.editbarbutton).performClick()
        idle()
        // Adjust position 1 is Brightness.
        activity.tapItem(R.id.adjusttypelistview, 1)
        val screenBottom = activity.view<View>(R.id.constraintLayout).height
        val toolBar = activity.view<View>(R.id.toolBar)
        // While a tool panel is open, the toolbar sits at or below the screen's bottom edge.
        assertTrue(toolBar.top >= screenBottom)
        assertEquals("Brightness", activity.view<TextView>(R.id.filtertypetextview).text.toString())
        val panel = activity.view<ViewGroup>(R.id.normalAdjustView)
        assertEquals(View.VISIBLE, panel.visibility)
        // Three quarters of the -1 to 1 range is -1 + 0.75 * 2 = 0.5.
        drag(panel.getChildAt(0), 0.75f)
        val config = activity.getGroupFilter().getAdjustConfig(FilterType.BRIGHTNESS)
        assertEquals(0.5f, config.value, 0.05f)
        assertEquals(config.value, activity.glView().intensities[config.index])
        activity.view<View>(R.id.filterconpletebutton).performClick()
        idle()
        // Done brings the toolbar back inside the screen.
        assertTrue(toolBar.bottom <= screenBottom)
    }

    @Test fun compareShowsTheOriginalWhileHeld() {
        val activity = open()
        val frame = activity.view<ViewGroup>(R.id.pictureFrame)
        touch(activity.view(R.id.compareButton), MotionEvent.ACTION_DOWN)
        // While the compare button is held, the original image is the frame's top child. On
        // release, the GL view is on top again.
        assertSame(activity.view(R.id.originImageView), frame.getChildAt(frame.childCount - 1))
        touch(activity.view(R.id.compareButton), MotionEvent.ACTION_UP)
        assertSame(activity.glView(), frame.getChildAt(frame.childCount - 1))
    }

    @Test fun backClosesTheScreen() {
        val activity = open()
        activity.view<View>(R.id.backcapturebutton2).performClick()
        // The back button finishes the activity.
        assertTrue(activity.isFinishing)
    }

    /**
     * Polls up to 100 times, advancing the looper 50 ms and sleeping 20 ms of real time so the
     * saver's background thread can finish. It returns quietly on timeout and leaves the
     * assertions to fail.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 100) {
            idle(50)
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test fun saveWritesAJpegKeepsItsPathAndOpensTheShareChooser() {
        val activity = open()
        activity.view<View>(R.id.savebutton).performClick()
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        // The saved file's path is stored under this key once a save succeeds.
        waitFor { prefs.contains("GELLRYBUTTON_IMAGE") }
        val path = prefs.getString("GELLRYBUTTON_IMAGE", null)!!
        // A JPEG file begins with the byte 0xFF.
        assertEquals(0xFF.toByte(), File(path).readBytes()[0])
        assertEquals("Save photo successfully!", ShadowToast.getTextOfLatestToast())
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/jpeg", share.type)
        // The shared stream holds the saved path as a string.
        assertEquals(path, share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString())

        // Replacing the pictures folder with a plain file makes the next write fail, so this save
        // must report failure.
        val pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        pictures.deleteRecursively()
        pictures.writeText("")
        activity.view<View>(R.id.savebutton).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != "Save photo successfully!" }
        assertEquals("Save photo failed!", ShadowToast.getTextOfLatestToast())
        // A failed save keeps the old path and starts no share chooser.
        assertEquals(path, prefs.getString("GELLRYBUTTON_IMAGE", null))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test fun saveOfNoPictureReportsFalse() {
        var result: Boolean? = null
        // Calls the saver directly with no bitmap. It must still answer, and the answer must be
        // false.
        unnamed.ImageSaver.save(org.robolectric.RuntimeEnvironment.getApplication(), null, true, null,
            object : unnamed.ImageSaver.SaveCallback {
                override fun onSaved(success: Boolean, resultPath: String?) {
                    result = success
                }
            })
        waitFor { result != null }
        assertEquals(false, result)
    }

    @Test fun unlockAllIsAnsweredUnpaidUnlessATestPays() {
        val activity = open()
        val unlockAll = activity.view<View>(R.id.unlockallbutton)
        assertEquals(View.VISIBLE, unlockAll.visibility)
        // Billing answers unpaid here by default, so the flag stays off and the not-paid toast
        // shows.
        unlockAll.performClick()
        assertFalse(PurchaseHelper.isAllUnlocked(activity))
        assertEquals("Not paid: nothing was unlocked", ShadowToast.getTextOfLatestToast())
        // Once billing answers paid, the flag is set, and a newly opened screen hides the
        // unlock-all button.
        BillingClient.answerPaid(true)
        unlockAll.performClick()
        assertTrue(PurchaseHelper.isAllUnlocked(activity))
        assertEquals(View.GONE, open().view<View>(R.id.unlockallbutton).visibility)
    }

    @Test fun premiumEffectOrLockedToolBringsTheUnlockDialogAFreeOneDoesNot() {
        val activity = open()
        activity.tapItem(R.id.glitchlistview, 0)
        // Glitch 0 needs no unlock, so no dialog appears.
        assertNull(ShadowDialog.getLatestDialog())
        // Glitch 2, VHS, needs unlock. The dialog shows, yet the effect is still applied to the
        // picture.
        activity.tapItem(R.id.glitchlistview, 2)
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(activity.glView().filterConfig.contains("@glitch vhs 1.00"))
        dialog.dismiss()
        activity.view<View>(R.id.editbarbutton).performClick()
        idle()
        // Adjust position 12 is HSV, a locked tool. The dialog shows and its panel stays hidden.
        activity.tapItem(R.id.adjusttypelistview, 12)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(View.GONE, activity.view<View>(R.id.hsvAdjustView).visibility)
    }
}
