package com.syterio.mec.cardstack

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

/**
 * The "all move down" strategy: the expanded card rises to the top of the visible area and every
 * other card moves down below it, stacked closely; collapsing returns all cards to the stack.
 */
class AllMoveDownAnimatorAdapter(private val cardStackView: CardStackView) {

    fun expandAnimator(selected: Int): Animator {
        val stack = cardStackView
        val top = stack.scrollY + stack.paddingTop
        var below = top + stack.getChildAt(selected).measuredHeight
        return together((0 until stack.childCount).map { i ->
            val target = if (i == selected) top else below.also { below += stack.overlap / 4 }
            // TRANSLATION_Y is an offset from the card's laid-out top, which is stackTop(i), hence
            // the subtraction. Collapse sets it back to 0.
            ObjectAnimator.ofFloat(stack.getChildAt(i), View.TRANSLATION_Y, (target - stack.stackTop(i)).toFloat())
        })
    }

    fun collapseAnimator(): Animator = together((0 until cardStackView.childCount).map {
        ObjectAnimator.ofFloat(cardStackView.getChildAt(it), View.TRANSLATION_Y, 0f)
    })

    private fun together(animators: List<Animator>) = AnimatorSet().apply {
        playTogether(animators)
        duration = DURATION_MS
    }

    companion object {
        // Below the 500 ms the activity waits for a collapse to finish
        const val DURATION_MS = 400L
    }
}
