/*
 * Fades views in and out, over 200 ms by default. A null view is ignored.
 */
package unnamed

import android.view.View

/** A short fade: show ends VISIBLE, hide ends GONE. */
object ViewAnimUtils {
    fun show(view: View?) {
        view ?: return
        // Cancelling first stops a running fade from finishing later, so hide's end action cannot
        // set GONE after this call.
        view.animate().cancel()
        view.alpha = 0.0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1.0f).setDuration(200L)
    }

    fun hide(view: View?, duration: Long = 200L) {
        view ?: return
        view.animate().cancel()
        // The end action runs only when the fade ends normally. A fade cancelled by show leaves
        // the view visible.
        view.animate().alpha(0.0f).setDuration(duration).withEndAction { view.visibility = View.GONE }
    }
}
