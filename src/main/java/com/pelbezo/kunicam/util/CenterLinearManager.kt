/*
 * Makes a list's smooth scroll stop with the target item centred rather than just in view. It does
 * this by handing the layout a scroller whose fit distance aims at the middle of the list.
 */
package com.pelbezo.kunicam.util

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSmoothScroller
import android.support.v7.widget.RecyclerView

/** A LinearLayoutManager whose smooth scroll brings the item to the centre. */
class CenterLinearManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {
    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            // Returns the shift that moves the item's midpoint onto the list's midpoint and
            // ignores snapPreference. With a box of 0..1000 and a view at 1200..1400, this gives
            // 500 - 1300 = -800.
            override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int) =
                (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }
}
