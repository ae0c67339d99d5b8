/*
 * A single shared starter whose init copies a bought unlock-all from the billing service into the
 * stored flag. It never clears the flag.
 */
package unnamed

import android.content.Context

class AppInitializer private constructor() {
    /** Restores the purchase state that the billing service reports. */
    fun init(context: Context) {
        if (BillingClient.isPurchased(BillingClient.UNLOCK_ALL)) PurchaseHelper.setAllUnlocked(context)
    }

    companion object {
        private val instance = AppInitializer()

        fun getInstance() = instance
    }
}
