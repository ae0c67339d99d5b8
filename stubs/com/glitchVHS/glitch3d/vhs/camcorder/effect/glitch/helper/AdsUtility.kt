// Stand-in for the ad network's lifecycle helper (ads are not rebuilt): nothing to resume or pause.
package com.glitchVHS.glitch3d.vhs.camcorder.effect.glitch.helper

object AdsUtility {
    fun onResume() {}

    fun onPause() {}
}
