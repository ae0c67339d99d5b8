// Stand-in for the ad network's interstitial shown after a save (ads are not rebuilt): it shows no ad.
package com.glitchVHS.glitch3d.vhs.camcorder.effect.glitch

import android.app.Activity
import android.util.Log

object ActionMain {
    fun loadAndRunAdsSave(activity: Activity) {
        Log.i("ActionMain", "no ad after save in " + activity.localClassName)
    }
}
