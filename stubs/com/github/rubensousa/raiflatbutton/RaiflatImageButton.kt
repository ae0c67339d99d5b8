// Stand-in for the raised/flat image button library: a plain ImageButton that writes its content description
// under its (placeholder) icon, so that each tool button has a word.
package com.github.rubensousa.raiflatbutton

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ImageButton

class RaiflatImageButton(context: Context, attrs: AttributeSet?) : ImageButton(context, attrs) {
    private val label = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = 11 * resources.displayMetrics.scaledDensity
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawText(contentDescription?.toString() ?: "", width / 2f, height / 2f + label.textSize / 3, label)
    }
}
