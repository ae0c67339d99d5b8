/*
 * Gives every screen that extends it a way to start the unlock-all purchase and to report its
 * result in a toast.
 */
package com.pelbezo.kunicam.activity

import android.support.v7.app.AppCompatActivity
import android.widget.Toast

import unnamed.BillingClient
import unnamed.PurchaseHelper

open class BaseActivity : AppCompatActivity() {
    /** Starts the unlock-all purchase; a paid one is recorded, so that nothing is locked from then on. */
    fun showUnlockAll() {
        BillingClient.purchase(BillingClient.UNLOCK_ALL) { paid ->
            if (paid) PurchaseHelper.setAllUnlocked(this)
            // The toast is shown whether or not the purchase was paid.
            Toast.makeText(this, if (paid) "Everything is unlocked" else "Not paid: nothing was unlocked", Toast.LENGTH_SHORT).show()
        }
    }
}
