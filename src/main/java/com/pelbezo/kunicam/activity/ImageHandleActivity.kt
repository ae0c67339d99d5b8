/*
 * Drives a photo-editing screen: a picture handed over through ImageHolder is shown in an
 * ImageGLSurfaceView, and tapped list items and tool panels change one shared GroupFilter, whose
 * config string is pushed back into the GL view after each change. Each list adapter, and each
 * adjust container view, calls back into the activity through FilterItemListener,
 * AdjustTypeListener or FilterDelegate. Clicks flow from onFilterItemClick into
 * applyCurrentFilter, and seek-bar moves flow into GroupFilter.updateIntensity for whatever
 * filterType is current. Two ConstraintSets cloned in onCreate switch the screen between browsing
 * and adjusting layouts. The GL surface callback loads the image and builds the list previews, and
 * saving reads the rendered bitmap back for the share sheet.
 */
package com.pelbezo.kunicam.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.transition.ChangeBounds
import android.support.transition.Scene
import android.support.transition.Transition
import android.support.transition.TransitionManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.github.rubensousa.raiflatbutton.RaiflatImageButton
import com.glitchVHS.glitch3d.vhs.camcorder.effect.glitch.ActionMain
import com.glitchVHS.glitch3d.vhs.camcorder.effect.glitch.helper.AdsUtility
import com.pelbezo.kunicam.util.CenterLinearManager
import com.pelbezo.kunicam.view.NormalTwoLineSeekBar
import com.pelbezo.kunicam.view.adjustcontainer.AdjustColorBalanceFilterContainerView
import com.pelbezo.kunicam.view.adjustcontainer.AdjustColorMulFilterContainerView
import com.pelbezo.kunicam.view.adjustcontainer.AdjustColorlevelGammaFilterContainerView
import com.pelbezo.kunicam.view.adjustcontainer.AdjustHSLFilterContainerView
import com.pelbezo.kunicam.view.adjustcontainer.AdjustHSVFilterContainerView
import com.pelbezo.kunicam.view.adjustcontainer.AdjustHazeFilterContainerView
import com.pelbezo.kunicam.view.adjustcontainer.AdjustNormalFilterContainerView
import com.pelbezo.kunicam.view.adjustcontainer.AdjustShadowHighlightFilterContainerView
import com.pelbezo.kunicam.view.adjustcontainer.AdjustVignetteFilterContainerView
import com.pelbezo.kunicam.view.adjustcontainer.AdjustWhitebalanceFilterContainerView

import java.text.DecimalFormat
import java.util.HashMap

import org.wysaid.view.CameraGLSurfaceView
import org.wysaid.view.ImageGLSurfaceView

import unnamed.ActivityStateHelper
import unnamed.AdjustFilterInfo
import unnamed.AdjustTypeAdapter
import unnamed.AdjustTypeListener
import unnamed.AppInitializer
import unnamed.BannerAdManager
import unnamed.BaseFilterInfo
import unnamed.BitmapUtils
import unnamed.ColorBlendFilterInfo
import unnamed.DustFilterInfo
import unnamed.FilterAdjustConfig
import unnamed.FilterDelegate
import unnamed.FilterItemListener
import unnamed.FilterListAdapter
import unnamed.FilterListProvider
import unnamed.FilterResourceManager
import unnamed.FilterType
import unnamed.GlitchFilterInfo
import unnamed.GradientFilterInfo
import unnamed.GroupFilter
import unnamed.ImageHolder
import unnamed.ImageSaver
import unnamed.LightLeakFilterInfo
import unnamed.LookupFilterInfo
import unnamed.MaskFilterInfo
import unnamed.PrefsUtils
import unnamed.PurchaseHelper
import unnamed.R
import unnamed.ThreeDFilterInfo
import unnamed.UnlockDialogHelper
import unnamed.ViewAnimUtils

import upink.camera.com.commonlib.TwoLineSeekBar
import upink.camera.com.commonlib.view.TypeBtnRecylerView

/**
 * Editor screen that owns the GroupFilter and routes list clicks, adjust-panel edits and seek-bar
 * changes into it, re-rendering through the GL view after each change.
 */
class ImageHandleActivity : BaseActivity(), FilterItemListener, FilterDelegate, AdjustTypeListener {
    /**
     * Adapter for the lookup list; it gets its preview image from a bundled sample rather than the
     * user's photo, in loadPreview.
     */
    private var lookupAdapter: FilterListAdapter? = null
    /**
     * Adapter shared by the glitch and 3D items, since both scroll glitchlistview; it previews
     * with the user's downscaled photo.
     */
    private var glitchAdapter: FilterListAdapter? = null
    private var adjustTypeAdapter: AdjustTypeAdapter? = null
    private var lightLeakAdapter: FilterListAdapter? = null
    private var grainAdapter: FilterListAdapter? = null
    /**
     * Last value reported by the seek bar, written through setIntensity on every seek change.
     */
    private var intensity = 1.0f
    private var progressDialog: AlertDialog? = null
    /**
     * Number of showProgressTemporarily timers still running; the progress text is hidden only
     * when this falls back to 0, so a newer message is not cut short by an older timer.
     */
    private var pendingCount = 0
    /**
     * Item most recently tapped in any filter list; applyCurrentFilter picks its branch by the
     * runtime subclass of this value.
     */
    private var currentFilterInfo: BaseFilterInfo? = null
    /**
     * Each of these flags is copied from needUnlock of the last item tapped in its own list. In
     * onFilterItemClick, any true flag, together with a locked clicked item, triggers the unlock
     * dialog.
     */
    private var lookupApplied = false
    private var glitchApplied = false
    private var lightLeakApplied = false
    private var grainApplied = false
    private var threeDApplied = false
    /**
     * Photo scaled to a height of 200 by loadPreview; it stays null until the first surface
     * creation, and list adapters read it through getPreviewBitmap.
     */
    private var previewBitmap: Bitmap? = null
    /**
     * Lookup cache used by findCachedView, keyed by view id; a null result is stored but looked up
     * again on the next call.
     */
    private val viewCache = HashMap<Int, View?>()
    /**
     * Adjusting layout: the top bar and tool bar are pushed off screen and the picture is pinned
     * to the top, as set in setupConstraints.
     */
    private val normalConstraints = ConstraintSet()
    /**
     * Browsing layout, an unmodified clone of the layout as inflated.
     */
    private val hiddenConstraints = ConstraintSet()
    /**
     * True while hiddenConstraints is the applied set; loadImageInView reads it to reapply the
     * right set after changing the picture's aspect ratio.
     */
    private var adjustPanelHidden = true
    /**
     * Filter type the seek bar currently edits; selectToolButton, showAdjustView,
     * onFilterItemClick and applyCurrentFilter each overwrite it.
     */
    private var filterType: FilterType = FilterType.FILTER_LOOKUP
    private var lastAdjustType: FilterType = FilterType.FILTER_NONE
    /**
     * Single filter state for the whole screen; every change ends with its config string being
     * sent to imageFilterGlView.
     */
    private var filterConfig = GroupFilter()
    /**
     * Makes sure loadPreview runs only on the first surface creation, not when the GL surface is
     * recreated after a pause.
     */
    private var firstLoad = true

    /**
     * Resumes the GL view together with the activity, so that rendering restarts after onPause
     * stopped it.
     */
    override fun onResume() {
        super.onResume()
        AdsUtility.onResume()
        (findCachedView<ImageGLSurfaceView>(R.id.imageFilterGlView) as ImageGLSurfaceView).onResume()
    }

    /**
     * Pauses ads and the GL view, then dismisses any showing dialog so it is not left attached to
     * a window that is going to the background.
     */
    override fun onPause() {
        super.onPause()
        AdsUtility.onPause()
        (findCachedView<ImageGLSurfaceView>(R.id.imageFilterGlView) as ImageGLSurfaceView).onPause()
        val pd = this.progressDialog
        pd?.let {
            if(pd.isShowing){
                pd.dismiss()
            }
        }
    }
    /**
     * Only forwards to the base class; this screen handles no results itself.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Shows exactly one adjust container that matches type and hides all others. The six simple
     * types (exposure, brightness, hue, blur, sharpen, contrast) share normalAdjustView, which is
     * told which of them to drive, while any type without a matching container leaves every panel
     * hidden. The type also becomes filterType, so the seek bar follows it.
     */
    private fun showAdjustView(type: FilterType) {
        // Stored first so any refresh below and later seek changes act on this type.
        filterType = type
        (findCachedView<FrameLayout>(R.id.filterlistsecondcontainerview) as FrameLayout).translationY = 0.0f
        // Types outside the six simple ones hide normalAdjustView; for example VIGNETTE hides it
        // here and shows vignetteAdjustView below.
        if (type != FilterType.EXPOSURE && type != FilterType.BRIGHTNESS && type != FilterType.HUE && type != FilterType.BLUR
            && type != FilterType.SHARPEN && type != FilterType.CONTRAST) {
            (findCachedView<AdjustNormalFilterContainerView>(R.id.normalAdjustView) as AdjustNormalFilterContainerView).visibility = View.GONE
        } else {
            (findCachedView<AdjustNormalFilterContainerView>(R.id.normalAdjustView) as AdjustNormalFilterContainerView).visibility = View.VISIBLE
            (findCachedView<AdjustNormalFilterContainerView>(R.id.normalAdjustView) as AdjustNormalFilterContainerView).setCurrentFilterInfo(type)
        }
        // For the dedicated containers, refresh is called only when the container becomes visible,
        // so it reloads its controls from the current GroupFilter values.
        if (type == FilterType.VIGNETTE) {
            (findCachedView<AdjustVignetteFilterContainerView>(R.id.vignetteAdjustView) as AdjustVignetteFilterContainerView).visibility = View.VISIBLE
            (findCachedView<AdjustVignetteFilterContainerView>(R.id.vignetteAdjustView) as AdjustVignetteFilterContainerView).refresh()
        } else {
            (findCachedView<AdjustVignetteFilterContainerView>(R.id.vignetteAdjustView) as AdjustVignetteFilterContainerView).visibility = View.GONE
        }
        if (type == FilterType.COLORLEVEL) {
            (findCachedView<AdjustColorlevelGammaFilterContainerView>(R.id.colorlevelAdjustView) as AdjustColorlevelGammaFilterContainerView).visibility = View.VISIBLE
            (findCachedView<AdjustColorlevelGammaFilterContainerView>(R.id.colorlevelAdjustView) as AdjustColorlevelGammaFilterContainerView).refresh()
        } else {
            (findCachedView<AdjustColorlevelGammaFilterContainerView>(R.id.colorlevelAdjustView) as AdjustColorlevelGammaFilterContainerView).visibility = View.GONE
        }
        if (type == FilterType.COLORBALANCE) {
            (findCachedView<AdjustColorBalanceFilterContainerView>(R.id.colorbalanceAdjustView) as AdjustColorBalanceFilterContainerView).visibility = View.VISIBLE
            (findCachedView<AdjustColorBalanceFilterContainerView>(R.id.colorbalanceAdjustView) as AdjustColorBalanceFilterContainerView).refresh()
        } else {
            (findCachedView<AdjustColorBalanceFilterContainerView>(R.id.colorbalanceAdjustView) as AdjustColorBalanceFilterContainerView).visibility = View.GONE
        }
        if (type == FilterType.WHITEBALNACE) {
            (findCachedView<AdjustWhitebalanceFilterContainerView>(R.id.whitebalanceAdjustView) as AdjustWhitebalanceFilterContainerView).visibility = View.VISIBLE
            (findCachedView<AdjustWhitebalanceFilterContainerView>(R.id.whitebalanceAdjustView) as AdjustWhitebalanceFilterContainerView).refresh()
        } else {
            (findCachedView<AdjustWhitebalanceFilterContainerView>(R.id.whitebalanceAdjustView) as AdjustWhitebalanceFilterContainerView).visibility = View.GONE
        }
        if (type == FilterType.COLORLEVEL) {
            (findCachedView<AdjustColorlevelGammaFilterContainerView>(R.id.colorlevelAdjustView) as AdjustColorlevelGammaFilterContainerView).visibility = View.VISIBLE
            (findCachedView<AdjustColorlevelGammaFilterContainerView>(R.id.colorlevelAdjustView) as AdjustColorlevelGammaFilterContainerView).refresh()
        } else {
            (findCachedView<AdjustColorlevelGammaFilterContainerView>(R.id.colorlevelAdjustView) as AdjustColorlevelGammaFilterContainerView).visibility = View.GONE
        }
        if (type == FilterType.COLORM) {
            (findCachedView<AdjustColorMulFilterContainerView>(R.id.colormulAdjustView) as AdjustColorMulFilterContainerView).visibility = View.VISIBLE
            (findCachedView<AdjustColorMulFilterContainerView>(R.id.colormulAdjustView) as AdjustColorMulFilterContainerView).refresh()
        } else {
            (findCachedView<AdjustColorMulFilterContainerView>(R.id.colormulAdjustView) as AdjustColorMulFilterContainerView).visibility = View.GONE
        }
        if (type == FilterType.HSL) {
            (findCachedView<AdjustHSLFilterContainerView>(R.id.hslAdjustView) as AdjustHSLFilterContainerView).visibility = View.VISIBLE
            (findCachedView<AdjustHSLFilterContainerView>(R.id.hslAdjustView) as AdjustHSLFilterContainerView).refresh()
        } else {
            (findCachedView<AdjustHSLFilterContainerView>(R.id.hslAdjustView) as AdjustHSLFilterContainerView).visibility = View.GONE
        }
        if (type == FilterType.HSV) {
            (findCachedView<AdjustHSVFilterContainerView>(R.id.hsvAdjustView) as AdjustHSVFilterContainerView).visibility = View.VISIBLE
            (findCachedView<AdjustHSVFilterContainerView>(R.id.hsvAdjustView) as AdjustHSVFilterContainerView).refresh()
        } else {
            (findCachedView<AdjustHSVFilterContainerView>(R.id.hsvAdjustView) as AdjustHSVFilterContainerView).visibility = View.GONE
        }
        if (type == FilterType.Shadowhighlight) {
            (findCachedView<AdjustShadowHighlightFilterContainerView>(R.id.shadowhighlightAdjustView) as AdjustShadowHighlightFilterContainerView).visibility = View.VISIBLE
            (findCachedView<AdjustShadowHighlightFilterContainerView>(R.id.shadowhighlightAdjustView) as AdjustShadowHighlightFilterContainerView).refresh()
        } else {
            (findCachedView<AdjustShadowHighlightFilterContainerView>(R.id.shadowhighlightAdjustView) as AdjustShadowHighlightFilterContainerView).visibility = View.GONE
        }
        if (type == FilterType.HAZE) {
            (findCachedView<AdjustHazeFilterContainerView>(R.id.hazeAdjustView) as AdjustHazeFilterContainerView).visibility = View.VISIBLE
            (findCachedView<AdjustHazeFilterContainerView>(R.id.hazeAdjustView) as AdjustHazeFilterContainerView).refresh()
        } else {
            (findCachedView<AdjustHazeFilterContainerView>(R.id.hazeAdjustView) as AdjustHazeFilterContainerView).visibility = View.GONE
        }
    }

    /**
     * Builds two list previews: one for the glitch list from the user's photo, and one for the
     * lookup list from a bundled sample. The last resize argument keeps the aspect ratio at a
     * height of 200; for a 4000×3000 photo that is 4000*200/3000 = 266 with integer division, and
     * a bitmap of height 0 would throw ArithmeticException here.
     */
    private fun loadPreview(imageBitmap: Bitmap) {
        previewBitmap = BitmapUtils.resize(imageBitmap, false, 200, imageBitmap.width * 200 / imageBitmap.height)
        // The adapters are changed and notified on the UI thread, as RecyclerView requires.
        runOnUiThread {
            val rowImageBitmap = BitmapFactory.decodeResource(resources, R.drawable.lookup_sample)
            // The sample bitmap is asserted non-null, so decoding the sample has to succeed or
            // this throws.
            val rowImagePreview = BitmapUtils.resize(rowImageBitmap, false, 200, rowImageBitmap!!.width * 200 / rowImageBitmap.height)
            lookupAdapter?.setPreviewBitmap(rowImagePreview)
            lookupAdapter?.notifyDataSetChanged()
            // Glitch items get the photo preview stored just above, so it has to be set before
            // this runnable runs.
            glitchAdapter?.setPreviewBitmap(getPreviewBitmap())
            glitchAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Behaves like a radio group over the six tool buttons: the chosen button's panel is shown and
     * every other button is deselected and its panel hidden. For the four list panels, the
     * translationY is reset to 0 after 400 ms, once hide has run. The seek bar is always hidden
     * first, because it belongs to the previous tool.
     */
    private fun selectToolButton(toolButton: RaiflatImageButton) {
        ViewAnimUtils.hide((findCachedView<NormalTwoLineSeekBar>(R.id.lookupfilterSeekBar) as NormalTwoLineSeekBar))
        // Choosing filterbutton makes the seek bar edit the lookup filter.
        if (toolButton == (findCachedView<RaiflatImageButton>(R.id.filterbutton) as RaiflatImageButton)) {
            filterType = FilterType.FILTER_LOOKUP
            ViewAnimUtils.show((findCachedView<RecyclerView>(R.id.lookupfilterlistview) as RecyclerView))
        } else {
            (findCachedView<RaiflatImageButton>(R.id.filterbutton) as RaiflatImageButton).isSelected = false
            ViewAnimUtils.hide((findCachedView<RecyclerView>(R.id.lookupfilterlistview) as RecyclerView))
            // A new Handler is created on each call; it posts to the main thread, since this code
            // runs from a click.
            Handler().postDelayed({ (findCachedView<RecyclerView>(R.id.lookupfilterlistview) as RecyclerView).translationY = 0.0f }, 400L)
        }
        if (toolButton == (findCachedView<RaiflatImageButton>(R.id.glitchbutton) as RaiflatImageButton)) {
            filterType = FilterType.GLITCH
            ViewAnimUtils.show((findCachedView<RecyclerView>(R.id.glitchlistview) as RecyclerView))
        } else {
            (findCachedView<RaiflatImageButton>(R.id.glitchbutton) as RaiflatImageButton).isSelected = false
            ViewAnimUtils.hide((findCachedView<RecyclerView>(R.id.glitchlistview) as RecyclerView))
            Handler().postDelayed({ (findCachedView<RecyclerView>(R.id.glitchlistview) as RecyclerView).translationY = 0.0f }, 400L)
        }
        if (toolButton == (findCachedView<RaiflatImageButton>(R.id.lightleakbutton) as RaiflatImageButton)) {
            filterType = FilterType.LightLeak
            ViewAnimUtils.show((findCachedView<TypeBtnRecylerView>(R.id.lightleaklistcontainer) as TypeBtnRecylerView))
        } else {
            (findCachedView<RaiflatImageButton>(R.id.lightleakbutton) as RaiflatImageButton).isSelected = false
            ViewAnimUtils.hide((findCachedView<TypeBtnRecylerView>(R.id.lightleaklistcontainer) as TypeBtnRecylerView))
            Handler().postDelayed({ (findCachedView<TypeBtnRecylerView>(R.id.lightleaklistcontainer) as TypeBtnRecylerView).translationY = 0.0f }, 400L)
        }
        if (toolButton == (findCachedView<RaiflatImageButton>(R.id.grainbutton) as RaiflatImageButton)) {
            filterType = FilterType.Grain
            ViewAnimUtils.show((findCachedView<RecyclerView>(R.id.grainlistview) as RecyclerView))
        } else {
            (findCachedView<RaiflatImageButton>(R.id.grainbutton) as RaiflatImageButton).isSelected = false
            ViewAnimUtils.hide((findCachedView<RecyclerView>(R.id.grainlistview) as RecyclerView))
            Handler().postDelayed({ (findCachedView<RecyclerView>(R.id.grainlistview) as RecyclerView).translationY = 0.0f }, 400L)
        }
        if (toolButton == (findCachedView<RaiflatImageButton>(R.id.vignettebutton) as RaiflatImageButton)) {
            filterType = FilterType.VIGNETTE
            ViewAnimUtils.show((findCachedView<FrameLayout>(R.id.vignetteContainer) as FrameLayout))
        } else {
            (findCachedView<RaiflatImageButton>(R.id.vignettebutton) as RaiflatImageButton).isSelected = false
            ViewAnimUtils.hide((findCachedView<FrameLayout>(R.id.vignetteContainer) as FrameLayout))
        }
        // The edit bar button only reveals the adjust-type list and leaves filterType as it was;
        // the type changes once an adjust item is picked.
        if (toolButton == (findCachedView<RaiflatImageButton>(R.id.editbarbutton) as RaiflatImageButton)) {
            ViewAnimUtils.show((findCachedView<RecyclerView>(R.id.adjusttypelistview) as RecyclerView))
        } else {
            (findCachedView<RaiflatImageButton>(R.id.editbarbutton) as RaiflatImageButton).isSelected = false
            ViewAnimUtils.hide((findCachedView<RecyclerView>(R.id.adjusttypelistview) as RecyclerView))
        }
        // The chosen button is marked selected last, after the loop of deselects above, so it
        // never ends up deselected.
        toolButton.isSelected = true
    }

    /**
     * Sets and shows the progress text until hideProgressText is called; unlike
     * showProgressTemporarily it starts no timer.
     */
    private fun showProgressText(progress: String) {
        (findCachedView<TextView>(R.id.showProgressTextView) as TextView).text = progress
        ViewAnimUtils.show((findCachedView<TextView>(R.id.showProgressTextView) as TextView))
    }

    /**
     * Loads the seek bar with the range and current value stored in filterConfig for the given
     * type. When no config exists for that type, the seek bar keeps its previous range and value.
     */
    private fun bindSeekBar(seekBar: TwoLineSeekBar, filterType: FilterType) {
        val adjustConfig: FilterAdjustConfig? = filterConfig.getAdjustConfig(filterType)
        if (adjustConfig != null) {
            // Reset first, then range, then value, so the value is placed inside the new range
            // rather than the old one.
            seekBar.reset()
            seekBar.setSeekRange(adjustConfig.minValue, adjustConfig.maxValue, adjustConfig.defaultValue, adjustConfig.stepValue)
            seekBar.setValue(adjustConfig.value)
        }
    }

    /**
     * Switches between the adjusting layout (true) and the browsing layout (false). It records the
     * state for loadImageInView and animates the bounds change through a ChangeBounds transition
     * on the root ConstraintLayout.
     */
    private fun setLayoutMode(showSeekBar: Boolean){
        // Stored before any layout work, so a surface callback arriving during the transition
        // applies the matching set.
        this.adjustPanelHidden = !showSeekBar
        (if (showSeekBar) this.normalConstraints else this.hiddenConstraints).applyTo(findCachedView(R.id.constraintLayout))
        // Changes in view bounds drive the animation; BoundsListener reacts to none of its events.
        val changeBounds= ChangeBounds();
        changeBounds.addListener(BoundsListener())
        TransitionManager.go(Scene((findCachedView<ConstraintLayout>(R.id.constraintLayout) as ConstraintLayout)), changeBounds)
        (findCachedView<NormalTwoLineSeekBar>(R.id.lookupfilterSeekBar) as NormalTwoLineSeekBar).visibility = View.GONE
    }

    /**
     * Shows a label for about 1.5 s, using pendingCount so overlapping calls share one label.
     * Example: calls at 0 ms and 500 ms raise the count to 2; the first timer (1500 ms) lowers it
     * to 1 and leaves the label shown, and the second (2000 ms) lowers it to 0 and hides it with a
     * 400 ms animation.
     */
    private fun showProgressTemporarily(progress: String) {
        pendingCount += 1
        (findCachedView<TextView>(R.id.showProgressTextView) as TextView).text = progress
        (findCachedView<TextView>(R.id.showProgressTextView) as TextView).visibility = View.VISIBLE
        (findCachedView<TextView>(R.id.showProgressTextView) as TextView).bringToFront()
        // The runnable is posted on the main thread, which is also where pendingCount is
        // incremented, so the counter is only touched from one thread.
        Handler().postDelayed( object :Runnable{
            override fun run() {
                pendingCount -= 1
                if(pendingCount == 0){
                    (findCachedView<TextView>(R.id.showProgressTextView) as TextView).clearAnimation()
                    ViewAnimUtils.hide(findCachedView<TextView>(R.id.showProgressTextView), 400)
                }
            }
        },1500)
    }

    /**
     * FilterDelegate access for adjust containers, which render through this same GL view.
     */
    override fun getImageGLView(): ImageGLSurfaceView{
        return      findCachedView<ImageGLSurfaceView>(R.id.imageFilterGlView) as ImageGLSurfaceView
    }

    /**
     * Hands out the live GroupFilter instance itself, so changes made by adjust containers land in
     * the state this screen saves.
     */
    override fun getGroupFilter(): GroupFilter{
        return filterConfig
    }

    /**
     * Tapping the already-selected list item toggles the intensity seek bar.
     */
    override fun onSelectedFilterClick(){

        if ((findCachedView<NormalTwoLineSeekBar>(R.id.lookupfilterSeekBar) as NormalTwoLineSeekBar).visibility == View.VISIBLE) {
            ViewAnimUtils.hide((findCachedView<NormalTwoLineSeekBar>(R.id.lookupfilterSeekBar) as NormalTwoLineSeekBar))
        } else {
            // Rebound each time it opens, so the range matches filterType, which may have changed
            // since the last time it was shown.
            bindSeekBar((findCachedView<NormalTwoLineSeekBar>(R.id.lookupfilterSeekBar) as NormalTwoLineSeekBar), filterType)
            ViewAnimUtils.show((findCachedView<NormalTwoLineSeekBar>(R.id.lookupfilterSeekBar) as NormalTwoLineSeekBar))
        }
    }

    /**
     * Opens an adjust tool unless it needs unlocking and is still locked, in which case the unlock
     * dialog opens and no panel changes. A null filterInfo throws at the needUnlock assertion.
     */
    override fun onAdjustTypeClick(filterInfo: BaseFilterInfo?) {
        if (filterInfo?.needUnlock!! && PurchaseHelper.isLocked((this as Context), filterInfo.filterId, filterInfo.groupId)) {
            // Choosing unlock in the dialog leads to showUnlockAll.
            UnlockDialogHelper.instance.showUnlockDialog(this as Activity, androidx.appcompat.R.id.src_atop, "Adjust tool", object: UnlockDialogHelper.OnUnlockListener {
                override fun onUnlock() {
                    showUnlockAll()
                }
            })
        } else {
            // The panel is chosen first, then the title is set, and then the layout moves to
            // adjusting mode, so the panel is already in place when the transition runs.
            showAdjustView(filterInfo?.filterType!!)
            (findCachedView<TextView>(R.id.filtertypetextview) as TextView).text = filterInfo?.filterName
            setLayoutMode(true)
            (findCachedView<FrameLayout>(R.id.filterlistviewcontainer) as FrameLayout).bringToFront()
        }
    }

    /**
     * Handles a tap in any filter list: it records the item, scrolls its list to the tapped
     * position, updates that list's unlock flag, shows the item's name for about 1.5 s, and may
     * open the unlock dialog. The filter is applied at the end whether or not the dialog appeared.
     */
    override fun onFilterItemClick(baseFilterInfo: BaseFilterInfo, position: Int) {
        currentFilterInfo = baseFilterInfo
        val filterInfo: BaseFilterInfo? = currentFilterInfo
        // Branches test the runtime subclass; glitch and 3D items both scroll glitchlistview and
        // both write glitchApplied.
        if (filterInfo is LightLeakFilterInfo) {
            (findCachedView<TypeBtnRecylerView>(R.id.lightleaklistcontainer) as TypeBtnRecylerView).recyclerView.smoothScrollToPosition(position)
            lightLeakApplied = currentFilterInfo!!.needUnlock
        } else if (filterInfo is LookupFilterInfo) {
            filterType = FilterType.FILTER_LOOKUP
            (findCachedView<RecyclerView>(R.id.lookupfilterlistview) as RecyclerView).smoothScrollToPosition(position)
            lookupApplied = currentFilterInfo!!.needUnlock
        } else if (filterInfo is DustFilterInfo) {
            grainApplied = currentFilterInfo!!.needUnlock
            (findCachedView<RecyclerView>(R.id.grainlistview) as RecyclerView).smoothScrollToPosition(position)
        } else if (filterInfo is GlitchFilterInfo) {
            (findCachedView<RecyclerView>(R.id.glitchlistview) as RecyclerView).smoothScrollToPosition(position)
            glitchApplied = currentFilterInfo!!.needUnlock
        } else if (filterInfo is ThreeDFilterInfo) {
            (findCachedView<RecyclerView>(R.id.glitchlistview) as RecyclerView).smoothScrollToPosition(position)
            glitchApplied = currentFilterInfo!!.needUnlock
        }
        // Lookup items show their shortName and every other item shows filterName; either one must
        // be non-null or the assertion throws.
        if (currentFilterInfo is LookupFilterInfo) {
            showProgressTemporarily(currentFilterInfo?.shortName!!)
        } else {
            showProgressTemporarily(currentFilterInfo?.filterName!!)
        }
        // The flags keep their value across taps in other lists, but the lock check uses the
        // clicked item's own ids. So the dialog opens only when the clicked item itself is locked
        // and at least one flag is true.
        if ((grainApplied || lightLeakApplied || lookupApplied || threeDApplied || glitchApplied) &&
            PurchaseHelper.isLocked((this as Context), baseFilterInfo.filterId, baseFilterInfo.groupId)) {
            UnlockDialogHelper.instance.showUnlockDialog(this as Activity, androidx.appcompat.R.id.src_atop, baseFilterInfo.filterName, object: UnlockDialogHelper.OnUnlockListener {
                override fun onUnlock() {
                    showUnlockAll()
                }
            })
        }
        applyCurrentFilter()
    }

    /**
     * Writes the current item into filterConfig by its subclass and, for most kinds, pushes the
     * config string to the GL view. Mask, gradient, color-blend, 3D and glitch items also give
     * their intensity a non-zero default. Every branch then refreshes the shader time and rebinds
     * the seek bar to the resulting filterType. An adjust item only changes filterType and pushes
     * nothing.
     */
    override fun applyCurrentFilter(){
        val filterInfo: BaseFilterInfo? = currentFilterInfo
        if (filterInfo is LightLeakFilterInfo) {
            filterConfig.setLightLeakFilter((currentFilterInfo as LightLeakFilterInfo).effectConfig)
            (findCachedView<ImageGLSurfaceView>(R.id.imageFilterGlView) as ImageGLSurfaceView).setFilterWithConfig(filterConfig.getConfigString())
        } else if (filterInfo is AdjustFilterInfo) {
            // Adjust items carry their target type; the type must be non-null or this throws.
            lastAdjustType = currentFilterInfo?.filterType!!
            filterType = lastAdjustType
        } else if (filterInfo is DustFilterInfo) {
            filterConfig.setDustFilter((currentFilterInfo as DustFilterInfo).effectConfig)
            (findCachedView<ImageGLSurfaceView>(R.id.imageFilterGlView) as ImageGLSurfaceView).setFilterWithConfig(filterConfig.getConfigString())
        } else if (filterInfo is LookupFilterInfo) {
            filterType = FilterType.FILTER_LOOKUP
            filterConfig.setLookupFilter((currentFilterInfo as LookupFilterInfo).effectConfig)
            (findCachedView<ImageGLSurfaceView>(R.id.imageFilterGlView) as ImageGLSurfaceView).setFilterWithConfig(filterConfig.getConfigString())
        } else if (filterInfo is MaskFilterInfo) {
            filterConfig.setMaskFilter((currentFilterInfo as MaskFilterInfo).effectConfig)
            (findCachedView<ImageGLSurfaceView>(R.id.imageFilterGlView) as ImageGLSurfaceView).setFilterWithConfig(filterConfig.getConfigString())
            // A mask starts at 0.5 when its stored intensity is exactly 0, so picking one is not
            // invisible at first.
            val adjustConfig: FilterAdjustConfig = this.filterConfig.getAdjustConfig(FilterType.MASKILTER)
            if (adjustConfig.value == 0.0f) {
                adjustConfig.value = 0.5f
            }
        } else if (filterInfo is GradientFilterInfo) {
            filterConfig.setGradientFilter((currentFilterInfo as GradientFilterInfo).effectConfig)

            // Same 0.5 default for gradients; here it is set before the config is pushed.
            val adjustConfig: FilterAdjustConfig = filterConfig.getAdjustConfig(FilterType.Gradient)
            if (adjustConfig.value == 0.0f) {
                adjustConfig.value = 0.5f
            }
            (findCachedView<ImageGLSurfaceView>(R.id.imageFilterGlView) as ImageGLSurfaceView).setFilterWithConfig(filterConfig.getConfigString())
        } else if (filterInfo is ColorBlendFilterInfo) {
            filterConfig.setBlendColor((currentFilterInfo as ColorBlendFilterInfo).getRed(), (currentFilterInfo as ColorBlendFilterInfo).getGreen(), (currentFilterInfo as ColorBlendFilterInfo).getBlue())
            // reverseBlend chooses the opposite blend mode: true passes false to setBlendMode, and
            // false passes true.
            if ((currentFilterInfo as ColorBlendFilterInfo).reverseBlend) {
                filterConfig.setBlendMode(false)
            } else {
                filterConfig.setBlendMode(true)
            }

            val adjustConfig: FilterAdjustConfig? = filterConfig.getAdjustConfig(FilterType.ColorBlend)
            // Color blend defaults to full strength, 1.0, instead of 0.5.
            if (adjustConfig!!.value == 0.0f) {
                adjustConfig.value = 1.0f
            }
            (findCachedView<ImageGLSurfaceView>(R.id.imageFilterGlView) as ImageGLSurfaceView).setFilterWithConfig(filterConfig.getConfigString())
        } else if (filterInfo is ThreeDFilterInfo) {
            // 3D and glitch are exclusive: picking 3D gives 3D at least 0.5 and sets glitch to 0,
            // both in the config and directly at glitch's filter index in the GL view.
            filterType = FilterType.ThreeD_Effect
            filterConfig.setThreeDFilter(currentFilterInfo as ThreeDFilterInfo)

            val adjustConfig: FilterAdjustConfig? = filterConfig.getAdjustConfig(FilterType.ThreeD_Effect)
            if (adjustConfig!!.value == 0.0f) {
                adjustConfig.value = 0.5f
            }
            val adjustConfig2: FilterAdjustConfig? = filterConfig.getAdjustConfig(FilterType.GLITCH)
            adjustConfig2!!.value = 0.0f
            (findCachedView<ImageGLSurfaceView>(R.id.imageFilterGlView) as ImageGLSurfaceView).setFilterWithConfig(filterConfig.getConfigString())
            (findCachedView<ImageGLSurfaceView>(R.id.imageFilterGlView) as ImageGLSurfaceView).setFilterIntensityForIndexNew(0.0f, adjustConfig2.index, 1, true)
        } else if (filterInfo is GlitchFilterInfo) {
            // The reverse of the 3D branch: glitch gets at least 1.0, 3D drops to 0, and the
            // shader time restarts at 50.
            filterType = FilterType.GLITCH
            val adjustConfig: FilterAdjustConfig? = this.filterConfig.getAdjustConfig(FilterType.GLITCH)
            if (adjustConfig!!.value == 0.0f) {
                adjustConfig.value = 1.0f
            }
            this.filterConfig.getAdjustConfig(FilterType.ThreeD_Effect).value = 0.0f
            // Restarting at 50 makes the call below pass 50 / 1000 = 0.05 to the shader.
            globalTime = 50.0f
            filterConfig.setGlitchFilter((currentFilterInfo as GlitchFilterInfo).getGlitchConfig())
            (findCachedView<ImageGLSurfaceView>(R.id.imageFilterGlView) as ImageGLSurfaceView).setFilterWithConfig(filterConfig.getConfigString())
        }
        (findCachedView<ImageGLSurfaceView>(R.id.imageFilterGlView) as ImageGLSurfaceView).setFilterIGlobalTime(globalTime / 1000.0f)
        // The seek bar follows the filterType chosen above; for a lookup item it shows the lookup
        // intensity range.
        bindSeekBar((findCachedView<NormalTwoLineSeekBar>(R.id.lookupfilterSeekBar) as NormalTwoLineSeekBar), filterType)
    }

    /**
     * FilterDelegate hook that lets adjust containers show or hide the shared progress text.
     */
    override fun showProgress(str: String, show: Boolean) {
        if (show) {
            showProgressText(str)
        } else {
            hideProgressText()
        }
    }

    private fun hideProgressText() {
        ViewAnimUtils.hide((findCachedView<TextView>(R.id.showProgressTextView) as TextView))
    }

    /**
     * This screen edits a still image, so there is no camera view to hand to delegates.
     */
    override fun getCameraGLView(): CameraGLSurfaceView? {
        return null
    }


    /**
     * Set-up order matters: the layout must be inflated before any findCachedView call, and
     * constraints are cloned before anything changes the layout. Lists and adapters are built
     * before releaseFilterInfo hands them the incoming GroupFilter, and the surface callback is
     * registered last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_handle)
        // Filter resources are prepared before any list or filter config reads them.
        FilterResourceManager.getInstance().prepare()
        setupClickListeners()

        // Cloned here, before any visibility change below, so hiddenConstraints keeps the inflated
        // arrangement.
        setupConstraints()

        setupAdjustTypeList()

        setupLookupList()

        setupAdjustFilterDelegates()

        setupLightLeakList()

        setupGrainList()

        setupReserved()

        // Must follow the list setup, since it passes the copied GroupFilter to adapters that
        // would still be null earlier.
        releaseFilterInfo()
        setupSurfaceCallback()
        (findCachedView<RaiflatImageButton>(R.id.glitchbutton) as RaiflatImageButton).post { selectToolButton(findCachedView<RaiflatImageButton>(R.id.glitchbutton) as RaiflatImageButton) }
        if (!PurchaseHelper.isAllUnlocked(this as Context) && 0 != 0) {
            (findCachedView<FrameLayout>(R.id.bannerAdContainer) as FrameLayout).visibility = View.VISIBLE
            BannerAdManager.getInstance().init(this)
            BannerAdManager.getInstance().setContainer(findCachedView<FrameLayout>(R.id.bannerAdContainer))
            Handler().postDelayed({ BannerAdManager.getInstance().loadAd(this) }, 1500)
        }
        // Both helpers are set up with this activity last, after every view and listener exists.
        AppInitializer.getInstance().init(this)
        UnlockDialogHelper.instance.init(this as Activity)
    }

    /**
     * Builds both layout states from the inflated layout. The normal set pins the picture to the
     * top, parks the top bar above the screen and the tool bar below it, and stacks the second
     * filter container on top of filterTypeBar.
     */
    private fun setupConstraints() {
        hiddenConstraints.clone((findCachedView<ConstraintLayout>(R.id.constraintLayout) as ConstraintLayout))
        normalConstraints.clone((findCachedView<ConstraintLayout>(R.id.constraintLayout) as ConstraintLayout))
        normalConstraints.clear(R.id.pictureArea, ConstraintSet.BOTTOM)
        normalConstraints.connect(R.id.pictureArea, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
        normalConstraints.clear(R.id.topBar, ConstraintSet.TOP)
        // Connecting the bar's bottom to the parent's top places the whole bar just above the
        // visible area.
        normalConstraints.connect(R.id.topBar, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
        normalConstraints.clear(R.id.toolBar, ConstraintSet.BOTTOM)
        // The tool bar's top meets the parent's bottom, so it sits just below the screen.
        normalConstraints.connect(R.id.toolBar, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
        normalConstraints.clear(R.id.filterlistsecondcontainerview, ConstraintSet.TOP)
        normalConstraints.connect(R.id.filterlistsecondcontainerview, ConstraintSet.BOTTOM, R.id.filterTypeBar, ConstraintSet.TOP, 0)
        (findCachedView<ImageButton>(R.id.filterconpletebutton) as ImageButton).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                setLayoutMode(false)
            }
        })
    }

    /**
     * Records the seek value; applying it to the image is done separately by updateIntensity in
     * the seek listener.
     */
    private fun setIntensity(f: Float) {
        intensity = f
    }

    /**
     * Takes the GroupFilter left in ImageHolder by the previous screen, copies it into this
     * screen's filterConfig, and clears the holder so it is consumed only once. When the holder is
     * empty, the default GroupFilter stays in place.
     */
    private fun releaseFilterInfo() {
        if (ImageHolder.groupFilter != null) {
            filterConfig.copyFrom(ImageHolder.groupFilter)
            ImageHolder.groupFilter = null
            // Adapters get the same filterConfig instance, so they read the live state rather than
            // the holder's copy.
            grainAdapter?.setGroupFilter(filterConfig)
            lookupAdapter?.setGroupFilter(filterConfig)
            lightLeakAdapter?.setGroupFilter(filterConfig)
            glitchAdapter?.setGroupFilter(filterConfig)
        }
    }

    /**
     * The image can only be loaded once the GL surface exists, so loading waits for this callback.
     */
    private fun setupSurfaceCallback() {
        (findCachedView<ImageGLSurfaceView>(R.id.imageFilterGlView) as ImageGLSurfaceView).setSurfaceCreatedCallback(object: ImageGLSurfaceView.OnSurfaceCreatedCallback {
            override fun surfaceCreated() {
                loadImageInView()
            }
        })
    }
    /**
     * Shader time counter, divided by 1000 before it reaches the GL view: 50 becomes 0.05. Touches
     * on originImageView add 10 per event, and picking a glitch resets it to 50.
     */
    private var globalTime = 0.0f


    /**
     * Loads the photo into the GL view with the current filter and time. On the UI thread it then
     * sizes the picture frame to the photo's aspect ratio, shows the unfiltered copy used for
     * comparison, and builds previews on the first load only.
     */
    private fun loadImageInView() {
        var imageBitmap = ImageHolder.bitmap
        // With no photo in ImageHolder, a bundled placeholder is used instead, so the rest of the
        // method always has a bitmap.
        if (imageBitmap == null) {
            imageBitmap = BitmapFactory.decodeResource(resources, R.drawable.placeholder_picture)
        }
        (findCachedView<ImageGLSurfaceView>(R.id.imageFilterGlView) as ImageGLSurfaceView).setImageBitmap(imageBitmap)
        (findCachedView<ImageGLSurfaceView>(R.id.imageFilterGlView) as ImageGLSurfaceView).setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FILL)
        (findCachedView<ImageGLSurfaceView>(R.id.imageFilterGlView) as ImageGLSurfaceView).setFilterWithConfig(filterConfig.getConfigString())
        (findCachedView<ImageGLSurfaceView>(R.id.imageFilterGlView) as ImageGLSurfaceView).setFilterIGlobalTime(ImageHolder.globalTime)
        // Layout and view changes are posted to the UI thread, since the surface callback may
        // arrive on another thread.
        runOnUiThread {
            // The ratio is written as "width:height", so a 4000×3000 photo gives "4000:3000". Both
            // sets are updated, so switching modes keeps the picture's shape.
            normalConstraints.setDimensionRatio(R.id.pictureFrame, imageBitmap!!.width.toString() + ":" + imageBitmap!!.height)
            hiddenConstraints.setDimensionRatio(R.id.pictureFrame, imageBitmap!!.width.toString() + ":" + imageBitmap!!.height)
            (if (adjustPanelHidden) hiddenConstraints else normalConstraints).applyTo((findCachedView<ConstraintLayout>(R.id.constraintLayout) as ConstraintLayout))
            if ((findCachedView<ImageGLSurfaceView>(R.id.imageFilterGlView) as ImageGLSurfaceView).visibility != View.VISIBLE) {
                (findCachedView<ImageGLSurfaceView>(R.id.imageFilterGlView) as ImageGLSurfaceView).visibility = View.VISIBLE
            }
            (findCachedView<ImageView>(R.id.originImageView) as ImageView).setImageBitmap(imageBitmap)
            (findCachedView<ImageView>(R.id.originImageView) as ImageView).visibility = View.VISIBLE
            (findCachedView<ImageView>(R.id.originImageView) as ImageView).scaleType = ImageView.ScaleType.FIT_CENTER
            // Previews are built only once, even when the surface is created again after onResume.
            if (firstLoad) {
                firstLoad = false
                loadPreview(imageBitmap!!)
            }
        }
    }

    /**
     * Builds the adjust-type, glitch and grain lists, each with a horizontal centering layout
     * manager, and registers this activity as their click listener. The adjust list starts hidden
     * until the edit bar button reveals it.
     */
    private fun setupAdjustTypeList() {
        (findCachedView<RecyclerView>(R.id.adjusttypelistview) as RecyclerView).layoutManager = CenterLinearManager(this, RecyclerView.HORIZONTAL, false)
        adjustTypeAdapter = AdjustTypeAdapter(FilterListProvider.instance.getAdjustList())
        (findCachedView<RecyclerView>(R.id.adjusttypelistview) as RecyclerView).adapter = adjustTypeAdapter
        adjustTypeAdapter?.setListener(this)
        (findCachedView<RecyclerView>(R.id.glitchlistview) as RecyclerView).layoutManager = CenterLinearManager(this, RecyclerView.HORIZONTAL, false)
        glitchAdapter = FilterListAdapter(FilterListProvider.instance.getGlitchList(), false)
        (findCachedView<RecyclerView>(R.id.glitchlistview) as RecyclerView).adapter = glitchAdapter
        glitchAdapter?.setListener(this)
        (findCachedView<RecyclerView>(R.id.grainlistview) as RecyclerView).layoutManager = CenterLinearManager(this, RecyclerView.HORIZONTAL, false)
        // setupGrainList runs after this in onCreate and puts a new adapter on grainlistview, so
        // that later adapter is the one grainAdapter ends up holding.
        grainAdapter = FilterListAdapter(FilterListProvider.instance.getGrainList(), true)
        (findCachedView<RecyclerView>(R.id.grainlistview) as RecyclerView).adapter = grainAdapter
        grainAdapter?.setListener(this)
        (findCachedView<RecyclerView>(R.id.adjusttypelistview) as RecyclerView).visibility = View.GONE
    }

    /**
     * Every adjust container reports back through this activity as FilterDelegate, so all of them
     * edit the same filterConfig and GL view.
     */
    private fun setupAdjustFilterDelegates() {
        (findCachedView<AdjustNormalFilterContainerView>(R.id.normalAdjustView) as AdjustNormalFilterContainerView).setFilterDelegate(this)
        (findCachedView<AdjustColorMulFilterContainerView>(R.id.colormulAdjustView) as AdjustColorMulFilterContainerView).setFilterDelegate(this)
        (findCachedView<AdjustColorBalanceFilterContainerView>(R.id.colorbalanceAdjustView) as AdjustColorBalanceFilterContainerView).setFilterDelegate(this)
        (findCachedView<AdjustColorlevelGammaFilterContainerView>(R.id.colorlevelAdjustView) as AdjustColorlevelGammaFilterContainerView).setFilterDelegate(this)
        (findCachedView<AdjustWhitebalanceFilterContainerView>(R.id.whitebalanceAdjustView) as AdjustWhitebalanceFilterContainerView).setFilterDelegate(this)
        (findCachedView<AdjustShadowHighlightFilterContainerView>(R.id.shadowhighlightAdjustView) as AdjustShadowHighlightFilterContainerView).setFilterDelegate(this)
        (findCachedView<AdjustHSLFilterContainerView>(R.id.hslAdjustView) as AdjustHSLFilterContainerView).setFilterDelegate(this)
        (findCachedView<AdjustHSVFilterContainerView>(R.id.hsvAdjustView) as AdjustHSVFilterContainerView).setFilterDelegate(this)
        (findCachedView<AdjustVignetteFilterContainerView>(R.id.vignetteAdjustView) as AdjustVignetteFilterContainerView).setFilterDelegate(this)
        (findCachedView<AdjustHazeFilterContainerView>(R.id.hazeAdjustView) as AdjustHazeFilterContainerView).setFilterDelegate(this)
    }

    /**
     * Horizontal lookup list; clicks reach onFilterItemClick through the listener.
     */
    private fun setupLookupList() {
        (findCachedView<RecyclerView>(R.id.lookupfilterlistview) as RecyclerView).layoutManager = CenterLinearManager(this, RecyclerView.HORIZONTAL, false)
        lookupAdapter = FilterListAdapter(FilterListProvider.instance.getLookupList(), false)
        (findCachedView<RecyclerView>(R.id.lookupfilterlistview) as RecyclerView).adapter = lookupAdapter
        lookupAdapter?.setListener(this)
    }

    /**
     * Builds the light-leak list and its type button. Each press of the button moves filterConfig
     * to the next light-leak type, relabels the button in upper case and re-renders the image.
     */
    private fun setupLightLeakList() {
        (findCachedView<TypeBtnRecylerView>(R.id.lightleaklistcontainer) as TypeBtnRecylerView).recyclerView.layoutManager = CenterLinearManager(this, RecyclerView.HORIZONTAL, false)
        lightLeakAdapter = FilterListAdapter(FilterListProvider.instance.getLightLeakList(), true)
        (findCachedView<TypeBtnRecylerView>(R.id.lightleaklistcontainer) as TypeBtnRecylerView).recyclerView.adapter = lightLeakAdapter
        lightLeakAdapter?.setListener(this)
        (findCachedView<TypeBtnRecylerView>(R.id.lightleaklistcontainer) as TypeBtnRecylerView).typeButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                filterConfig.nextLightleakType()
                (findCachedView<TypeBtnRecylerView>(R.id.lightleaklistcontainer) as TypeBtnRecylerView).typeButton.text = filterConfig.getLightleakTypeName().toUpperCase()
                (findCachedView<ImageGLSurfaceView>(R.id.imageFilterGlView) as ImageGLSurfaceView).setFilterWithConfig(filterConfig.getConfigString())
                (findCachedView<ImageGLSurfaceView>(R.id.imageFilterGlView) as ImageGLSurfaceView).setFilterIGlobalTime(globalTime / 1000)
            }
        })
        (findCachedView<TypeBtnRecylerView>(R.id.lightleaklistcontainer) as TypeBtnRecylerView).typeButton.text = filterConfig.getLightleakTypeName().toUpperCase()
    }

    /**
     * Runs after setupAdjustTypeList in onCreate, and its adapter replaces the grain adapter made
     * there.
     */
    private fun setupGrainList() {
        (findCachedView<RecyclerView>(R.id.grainlistview) as RecyclerView).layoutManager = CenterLinearManager(this, RecyclerView.HORIZONTAL, false)
        grainAdapter = FilterListAdapter(FilterListProvider.instance.getGrainList(), true)
        (findCachedView<RecyclerView>(R.id.grainlistview) as RecyclerView).adapter = grainAdapter
        grainAdapter?.setListener(this)
    }

    private fun setupReserved() {
    }

    /**
     * Returns the view for id and caches it, so repeated lookups in this activity skip
     * findViewById. The cast is unchecked, so a wrong T only fails at the caller's explicit cast.
     * An id that is missing from the layout gives null, and it is searched for again on every
     * call.
     */
    fun <T : View> findCachedView(id: Int): T? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            viewCache[id] = view
        }
        return view as T?
    }

    /**
     * Wires every button, the seek bar and both touch targets. The unlock-all button is hidden
     * only when everything is already unlocked.
     */
    private fun setupClickListeners() {
        if (PurchaseHelper.isAllUnlocked((this as Context))) {
            (findCachedView<TextView>(R.id.unlockallbutton) as TextView).visibility = View.GONE
        }
        (findCachedView<TextView>(R.id.unlockallbutton) as TextView).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                showUnlockAll()
            }
        })
        (findCachedView<Button>(R.id.savebutton) as Button).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Saving starts asynchronously and the ad call runs right after it, without
                // waiting for the save to finish.
                saveAndShareImage()
                ActionMain.loadAndRunAdsSave(this@ImageHandleActivity)
            }
        })
        (findCachedView<ImageView>(R.id.backcapturebutton2) as ImageView).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        (findCachedView<RaiflatImageButton>(R.id.filterbutton) as RaiflatImageButton).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // All six tool buttons route through selectToolButton, which works out which panel
                // to show from the clicked view.
                selectToolButton((v as RaiflatImageButton))
            }
        })
        (findCachedView<RaiflatImageButton>(R.id.glitchbutton) as RaiflatImageButton).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                selectToolButton((v as RaiflatImageButton))
            }
        })
        (findCachedView<RaiflatImageButton>(R.id.vignettebutton) as RaiflatImageButton).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                selectToolButton((v as RaiflatImageButton))
            }
        })
        (findCachedView<RaiflatImageButton>(R.id.grainbutton) as RaiflatImageButton).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                selectToolButton((v as RaiflatImageButton))
            }
        })
        (findCachedView<RaiflatImageButton>(R.id.lightleakbutton) as RaiflatImageButton).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                selectToolButton((v as RaiflatImageButton))
            }
        })
        (findCachedView<RaiflatImageButton>(R.id.editbarbutton) as RaiflatImageButton).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                selectToolButton(v as RaiflatImageButton)
            }
        })
        (findCachedView<NormalTwoLineSeekBar>(R.id.lookupfilterSeekBar) as NormalTwoLineSeekBar).setOnSeekChangeListener(object: TwoLineSeekBar.OnSeekChangeListener {
            override fun onSeekStart() {
            }

            // Each change updates the filter of the current filterType in the GL view and shows
            // the value with two decimals; 0.456 is shown as "0.46" and 1 as "1.00".
            override fun onSeekChanged(f: Float, start: Float) {
                setIntensity(f)
                filterConfig.updateIntensity(f, filterType, findCachedView<ImageGLSurfaceView>(R.id.imageFilterGlView))
                val filterValue = DecimalFormat("##0.00").format(f.toDouble())
                showProgressText(filterValue)
            }

            // The value label disappears when the drag ends, while the applied intensity stays.
            override fun onSeekStopped(f: Float, start: Float) {
                hideProgressText()
            }
        })
        (findCachedView<ImageView>(R.id.originImageView) as ImageView).setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Every touch event adds 10, but only down and move events push the new time to
                // the shader, so an up event's increment shows up on the next push.
                globalTime += 10.0f
                if (event != null && event.action == MotionEvent.ACTION_DOWN){
                    getImageGLView().setFilterIGlobalTime(globalTime / 1000.0f)
                }else if(event != null && event.action == MotionEvent.ACTION_MOVE){
                    getImageGLView().setFilterIGlobalTime(globalTime / 1000.0f)
                }
                // Returning true consumes the whole gesture, so move events keep arriving.
                return true
            }
        })
        (findCachedView<ImageView>(R.id.compareButton) as ImageView).setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // This adds to globalTime but pushes nothing to the shader; the next push picks up
                // the higher value.
                globalTime += 10.0f
                if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                    (findCachedView<ImageView>(R.id.originImageView) as ImageView).bringToFront()
                } else if (event != null && event.action == MotionEvent.ACTION_MOVE) {
                    (findCachedView<ImageView>(R.id.originImageView) as ImageView).bringToFront()
                } else {
                    (findCachedView<ImageGLSurfaceView>(R.id.imageFilterGlView) as ImageGLSurfaceView).bringToFront()
                }
                // The gesture is consumed so the view keeps getting move and up events.
                return true
            }
        })
    }

    /**
     * Reads the rendered result from the GL view, saves it through ImageSaver, and on success
     * stores its path in preferences and opens a share chooser. Each callback hops back to the UI
     * thread before touching views or starting activities.
     */
    private fun saveAndShareImage() {
        (findCachedView<ImageGLSurfaceView>(R.id.imageFilterGlView) as ImageGLSurfaceView).getResultBitmap(object: ImageGLSurfaceView.QueryResultBitmapCallback {
            override fun get(resultBitmap: Bitmap?) {
                runOnUiThread {
                    ImageSaver.save(this@ImageHandleActivity, resultBitmap, true, null, object: ImageSaver.SaveCallback {
                        override fun onSaved(success: Boolean, resultPath: String?) {
                            runOnUiThread {
                                // The save callback can arrive after the activity is gone, so
                                // toasts and the chooser are skipped in that case.
                                if (!ActivityStateHelper.instance.isDestroyed(this@ImageHandleActivity)) {
                                    if (!success) {
                                        Toast.makeText(this@ImageHandleActivity, "Save photo failed!", Toast.LENGTH_SHORT).show()
                                        // A failed save shows only the error toast; the preference
                                        // and share steps below are not reached.
                                        return@runOnUiThread
                                    }
                                    // The saved path is kept under this preference key for other
                                    // screens to read.
                                    PrefsUtils.putString(this@ImageHandleActivity, "GELLRYBUTTON_IMAGE", resultPath)
                                    Toast.makeText(this@ImageHandleActivity, "Save photo successfully!", Toast.LENGTH_SHORT).show()

                                    val sharingIntent = Intent(Intent.ACTION_SEND)
                                    sharingIntent.setType("image/jpeg")
                                    // The saved path is turned into a Uri with Uri.parse and
                                    // attached as the shared stream, typed as image/jpeg.
                                    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(resultPath))
                                    startActivity(Intent.createChooser(sharingIntent, "Select"))
                                }
                            }
                        }
                    })
                }
            }
        })
    }

    /**
     * Only forwards to the base class; the GL view and adapters are not released here.
     */
    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Read by list adapters; null until loadPreview has run on the first surface creation.
     */
    fun getPreviewBitmap(): Bitmap? {
        return previewBitmap
    }
}

/**
 * Listener attached to the ChangeBounds transition in setLayoutMode; every callback is empty, so
 * it does not change how the transition runs.
 */
private class BoundsListener : Transition.TransitionListener {

    override fun onTransitionStart(transition: Transition) {}

    override fun onTransitionEnd(transition: Transition) {
    }

    override fun onTransitionCancel(transition: Transition) {}

    override fun onTransitionPause(transition: Transition) {}

    override fun onTransitionResume(transition: Transition) {}
}
