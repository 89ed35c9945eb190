package com.syterio.mec.ShadowLayout

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import com.syterio.mec.R
import com.syterio.mec.utils.ViewUtils

/**
 * Tile of the dashboard grid: a rounded card with a shadow below it, white at rest and in the
 * app colour while pressed (when the tile's icon turns white).
 */
class ShadowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    init {
        val states = StateListDrawable()
        // StateListDrawable uses the first state set that matches. The empty set matches every
        // state, so the pressed entry must be added before it or it would never show.
        states.addState(intArrayOf(android.R.attr.state_pressed), shadowBackground(R.color.app_default_color))
        states.addState(intArrayOf(), shadowBackground(R.color.app_white_color))
        background = states
    }

    private fun shadowBackground(colour: Int) = ViewUtils.generateBackgroundWithShadow(
        this, colour, R.dimen._8sdp, android.R.color.darker_gray, R.dimen._4sdp, Gravity.BOTTOM
    )
}
