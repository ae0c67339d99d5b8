// Stand-in for the common library's TwoLineSeekBar: a platform SeekBar over a float range with a step.
package upink.camera.com.commonlib

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import kotlin.math.roundToInt

open class TwoLineSeekBar(context: Context, attrs: AttributeSet?) : SeekBar(context, attrs) {
    interface OnSeekChangeListener {
        fun onSeekStart()
        fun onSeekChanged(value: Float, start: Float)
        fun onSeekStopped(value: Float, start: Float)
    }

    private var minValue = 0.0f
    private var defaultValue = 0.0f
    private var step = 0.01f

    val value: Float
        get() = minValue + progress * step

    fun setSeekRange(min: Float, max: Float, default: Float, step: Float) {
        minValue = min
        defaultValue = default
        this.step = step
        this.max = ((max - min) / step).roundToInt()
        setValue(default)
    }

    fun setValue(value: Float) {
        progress = ((value - minValue) / step).roundToInt()
    }

    fun reset() {
        setValue(defaultValue)
    }

    fun setOnSeekChangeListener(listener: OnSeekChangeListener?) {
        setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                listener?.onSeekStart()
            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) listener?.onSeekChanged(value, defaultValue)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                listener?.onSeekStopped(value, defaultValue)
            }
        })
    }
}
