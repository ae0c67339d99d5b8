/*
 * A single shared helper that keeps at most one unlock dialog open, replacing the previous one
 * each time.
 */
package unnamed

import android.app.Activity
import android.support.v7.app.AlertDialog

/** The dialog that tells of a locked item and offers to unlock it. */
class UnlockDialogHelper private constructor() {
    interface OnUnlockListener {
        fun onUnlock()
    }

    private var dialog: AlertDialog? = null

    /** A new screen: forgets the dialog of the one before. */
    fun init(activity: Activity) {
        // Only drops the reference, so a dialog still showing is not dismissed here.
        dialog = null
    }

    /** res is the id of the screen's unlock resource; the plain dialog shows no picture of it. */
    fun showUnlockDialog(activity: Activity, res: Int, title: String, listener: OnUnlockListener) {
        // Dismisses the previous dialog first, so repeated taps do not stack dialogs.
        dialog?.dismiss()
        // Unlock calls the listener, and Cancel only closes the dialog.
        dialog = AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage("$title is locked. Unlock all to use it.")
            .setPositiveButton("Unlock") { _, _ -> listener.onUnlock() }
            .setNegativeButton("Cancel", null)
            .show()
    }

    companion object {
        val instance = UnlockDialogHelper()
    }
}
