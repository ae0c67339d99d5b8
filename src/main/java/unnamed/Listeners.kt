/*
 * Defines the callback contracts between the lists, the adjust panels and the screen that owns
 * them.
 */
package unnamed

import org.wysaid.view.CameraGLSurfaceView
import org.wysaid.view.ImageGLSurfaceView

interface FilterItemListener {
    fun onFilterItemClick(baseFilterInfo: BaseFilterInfo, position: Int)

    /**
     * Called when the selected item is tapped again. The item is not passed.
     */
    fun onSelectedFilterClick()
}

interface AdjustTypeListener {
    /**
     * The item may be null.
     */
    fun onAdjustTypeClick(filterInfo: BaseFilterInfo?)
}

/** What the adjust panels need of the screen. */
interface FilterDelegate {
    fun getImageGLView(): ImageGLSurfaceView

    fun getGroupFilter(): GroupFilter

    fun applyCurrentFilter()

    fun showProgress(str: String, show: Boolean)

    fun getCameraGLView(): CameraGLSurfaceView?
}
