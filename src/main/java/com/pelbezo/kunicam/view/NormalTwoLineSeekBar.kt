/*
 * Gives the shared two-line seek bar a name in this package and adds no behaviour.
 */
package com.pelbezo.kunicam.view

import android.content.Context
import android.util.AttributeSet

import upink.camera.com.commonlib.TwoLineSeekBar

class NormalTwoLineSeekBar(context: Context, attrs: AttributeSet?) : TwoLineSeekBar(context, attrs)
