/*
 * A single shared helper that treats an activity as gone once it is finishing or destroyed.
 */
package unnamed

import android.app.Activity

class ActivityStateHelper private constructor() {
    fun isDestroyed(activity: Activity) = activity.isFinishing || activity.isDestroyed

    companion object {
        val instance = ActivityStateHelper()
    }
}
