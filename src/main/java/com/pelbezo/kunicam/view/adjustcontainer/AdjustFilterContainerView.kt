/*
 * Builds the adjust panels, each holding one seek bar tied to one FilterType in the screen's
 * GroupFilter. A panel does nothing until setFilterDelegate hands it the screen. That call loads
 * the type's range and stored value into the bar. Each drag then writes the value into the stack,
 * pushes it to the GL view at that rule's index and shows the formatted number. The subclasses
 * only fix which FilterType a panel serves, and the normal panel can switch its type later.
 */
package com.pelbezo.kunicam.view.adjustcontainer

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import java.text.DecimalFormat

import com.pelbezo.kunicam.view.NormalTwoLineSeekBar
import unnamed.FilterDelegate
import unnamed.FilterType
import upink.camera.com.commonlib.TwoLineSeekBar

/** An adjust panel: a seek bar bound to the value of its adjustment in the screen's GroupFilter. */
open class AdjustFilterContainerView(context: Context, attrs: AttributeSet?, protected var filterType: FilterType) :
    FrameLayout(context, attrs) {
    /**
     * Built without attributes and added in init as the panel's only child, filling its width.
     */
    private val seekBar = NormalTwoLineSeekBar(context, null)
    private var delegate: FilterDelegate? = null

    init {
        addView(seekBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        seekBar.setOnSeekChangeListener(object : TwoLineSeekBar.OnSeekChangeListener {
            override fun onSeekStart() {}

            // Before a delegate is set, drags change nothing. Each move stores the value, sends it
            // to the GL view and shows it with the progress flag on.
            override fun onSeekChanged(value: Float, start: Float) {
                val delegate = delegate ?: return
                delegate.getGroupFilter().updateIntensity(value, filterType, delegate.getImageGLView())
                delegate.showProgress(format(value), true)
            }

            // At the end of a drag the value is shown once more with the flag off. The stack
            // already holds it from the last change.
            override fun onSeekStopped(value: Float, start: Float) {
                delegate?.showProgress(format(value), false)
            }
        })
    }

    /**
     * Keeps two decimals and at least one integer digit, so 0.5 becomes "0.50" and -1.234 becomes
     * "-1.23". The decimal separator follows the default locale.
     */
    private fun format(value: Float) = DecimalFormat("##0.00").format(value.toDouble())

    fun setFilterDelegate(delegate: FilterDelegate) {
        this.delegate = delegate
        refresh()
    }

    /**
     * Returns at once without a delegate. Otherwise it reloads the bar from the config of the
     * current type, so it must run again after the delegate or the type changes.
     */
    fun refresh() {
        val config = delegate?.getGroupFilter()?.getAdjustConfig(filterType) ?: return
        seekBar.setSeekRange(config.minValue, config.maxValue, config.defaultValue, config.stepValue)
        seekBar.setValue(config.value)
    }
}

/** The panel of the six plain adjustments: exposure, brightness, hue, blur, sharpen, contrast. */
class AdjustNormalFilterContainerView(context: Context, attrs: AttributeSet?) :
    AdjustFilterContainerView(context, attrs, FilterType.EXPOSURE) {
    /**
     * Switches the panel to another adjustment and reloads the bar from that type's config.
     * Without a delegate, only the type changes.
     */
    fun setCurrentFilterInfo(type: FilterType) {
        filterType = type
        refresh()
    }
}

class AdjustVignetteFilterContainerView(context: Context, attrs: AttributeSet?) :
    AdjustFilterContainerView(context, attrs, FilterType.VIGNETTE)

class AdjustColorlevelGammaFilterContainerView(context: Context, attrs: AttributeSet?) :
    AdjustFilterContainerView(context, attrs, FilterType.COLORLEVEL)

class AdjustColorBalanceFilterContainerView(context: Context, attrs: AttributeSet?) :
    AdjustFilterContainerView(context, attrs, FilterType.COLORBALANCE)

class AdjustWhitebalanceFilterContainerView(context: Context, attrs: AttributeSet?) :
    AdjustFilterContainerView(context, attrs, FilterType.WHITEBALNACE)

class AdjustColorMulFilterContainerView(context: Context, attrs: AttributeSet?) :
    AdjustFilterContainerView(context, attrs, FilterType.COLORM)

class AdjustHSLFilterContainerView(context: Context, attrs: AttributeSet?) :
    AdjustFilterContainerView(context, attrs, FilterType.HSL)

class AdjustHSVFilterContainerView(context: Context, attrs: AttributeSet?) :
    AdjustFilterContainerView(context, attrs, FilterType.HSV)

class AdjustShadowHighlightFilterContainerView(context: Context, attrs: AttributeSet?) :
    AdjustFilterContainerView(context, attrs, FilterType.Shadowhighlight)

class AdjustHazeFilterContainerView(context: Context, attrs: AttributeSet?) :
    AdjustFilterContainerView(context, attrs, FilterType.HAZE)
