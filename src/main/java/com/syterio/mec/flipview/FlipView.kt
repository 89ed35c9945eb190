package com.syterio.mec.flipview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * A card with two faces: the first child is the front, the second the back. The hidden face is
 * INVISIBLE, so both keep their layout positions.
 */
class FlipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var showingBack = false

    override fun onFinishInflate() {
        super.onFinishInflate()
        // A distant camera stops the card from looking stretched or clipped near 90 degrees.
        // Scaling by density keeps the look the same on every screen.
        cameraDistance = 8000 * resources.displayMetrics.density
        // Starts on the front, whatever visibility the layout gave the two children.
        showFace(false)
    }

    /** Turns the card about its vertical axis over [durationMs], swapping the faces half way. */
    fun flip(toBack: Boolean, durationMs: Int) {
        // A call for the face already shown does nothing, so it cannot restart the turn.
        if (toBack == showingBack) return
        showingBack = toBack
        // 500 ms gives two halves of 250 ms. An odd duration loses 1 ms to integer division.
        val half = durationMs / 2L
        // An end action does not run when its animation is cancelled, so a flip under way cannot
        // swap faces after this one.
        animate().cancel()
        animate().rotationY(90f).setDuration(half).withEndAction {
            showFace(toBack)
            // Starting from the opposite edge makes the second half keep turning the same way,
            // into view.
            rotationY = -90f
            animate().rotationY(0f).setDuration(half).start()
        }.start()
    }

    /** Shows the chosen face at once, stopping any flip under way. */
    fun flipSilently(toBack: Boolean) {
        animate().cancel()
        rotationY = 0f
        showingBack = toBack
        showFace(toBack)
    }

    private fun showFace(back: Boolean) {
        getChildAt(0)?.visibility = if (back) View.INVISIBLE else View.VISIBLE
        getChildAt(1)?.visibility = if (back) View.VISIBLE else View.INVISIBLE
    }
}
