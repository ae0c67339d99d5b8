// Stand-in for the common library's TypeBtnRecylerView: a type button beside a list.
package upink.camera.com.commonlib.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout

class TypeBtnRecylerView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val typeButton = Button(context)
    val recyclerView = RecyclerView(context)

    init {
        addView(typeButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        addView(recyclerView, LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f))
    }
}
