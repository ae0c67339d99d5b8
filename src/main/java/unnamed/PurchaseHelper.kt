/*
 * Keeps one boolean in the default preferences. It reads false until it is set, and nothing here
 * clears it.
 */
package unnamed

import android.content.Context
import android.preference.PreferenceManager

/** The purchase check: what the billing service reported as bought, kept in preferences. */
object PurchaseHelper {
    private const val ALL_UNLOCKED = "ALL_UNLOCKED"

    fun isAllUnlocked(context: Context) =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ALL_UNLOCKED, false)

    /** Unlock-all is the only purchase, so an item that needs unlock is locked until it is bought. */
    fun isLocked(context: Context, filterId: Int, groupId: Int) = !isAllUnlocked(context)

    fun setAllUnlocked(context: Context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(ALL_UNLOCKED, true).apply()
    }
}
