package com.syterio.mec.utils

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText

/**
 * Keeps the calculator above the soft keyboard: on every layout pass it scrolls [layout] up by as
 * much as the visible window frame hides of the focused input and of the first results row, whose
 * unshifted screen top is [location][1]. The focused input is never pushed above the frame's top,
 * and with no input focused (or no keyboard) the layout scrolls back to 0.
 */
class AdjustingViewGlobalLayoutListener(
    private val layout: View,
    private val location: IntArray,
    private val editTexts: List<EditText>
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // The first focused input in list order decides. With none focused, the shift stays 0.
        val focused = editTexts.firstOrNull { it.hasFocus() }
        var shift = 0
        if (focused != null) {
            val frame = Rect()
            layout.getWindowVisibleDisplayFrame(frame)
            val onScreen = IntArray(2)
            focused.getLocationOnScreen(onScreen)
            // Positions as if the layout were not scrolled
            val inputTop = onScreen[1] + layout.scrollY
            val inputBottom = inputTop + focused.height
            // One results row is taken to be no taller than an input row
            val lowest = maxOf(inputBottom, location[1] + focused.height)
            // Example: inputTop 400, frame.top 100, so the cap is 300. A lowest of 1600 against a
            // frame.bottom of 1200 wants 400, which is cut to 300 so the input stays in the frame.
            shift = (lowest - frame.bottom).coerceIn(0, (inputTop - frame.top).coerceAtLeast(0))
        }
        // Layout passes are frequent, so the scroll is only set when the value changes.
        if (layout.scrollY != shift) layout.scrollTo(0, shift)
    }
}
