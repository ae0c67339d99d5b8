/*
 * A shared hand-off object. Its fields keep their values until someone clears them, as the test's
 * @After step does for the picture.
 */
package unnamed

import android.graphics.Bitmap

/** What the screen that opens the editor hands in: the picture, an effect stack to start from, the effect time. */
object ImageHolder {
    var bitmap: Bitmap? = null
    var groupFilter: GroupFilter? = null
    var globalTime = 0.0f
}
