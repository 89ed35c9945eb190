package com.syterio.mec.cardstack

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.OverScroller
import com.syterio.mec.R
import kotlin.math.abs

/**
 * Lays out the adapter's cards as an overlapping stack (each card shows its top strip, the last one
 * whole) that scrolls vertically. A tap on a card expands it and a tap on the expanded card (or on
 * any card while one is expanded) collapses it; the adapter's onItemClicked hears of every change
 * with the state from before it. The movement itself comes from [animatorAdapter].
 */
class CardStackView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {

    var adapter: StackAdapter<*>? = null
        set(value) {
            // Detach the old adapter so its later updateData calls no longer rebuild this view.
            field?.cardStackView = null
            field = value
            value?.cardStackView = this
            refresh()
        }
    var animatorAdapter = AllMoveDownAnimatorAdapter(this)

    /** True from the start of an expansion until its collapse animation has ended. */
    var isExpending = false
        private set
    /**
     * False while a card is expanded. Both touch handlers then ignore drags.
     */
    var isScrollEnable = true

    /** Height of the strip each stacked card leaves visible (the title strip of formula_row_body). */
    val overlap = resources.getDimensionPixelSize(R.dimen._45sdp)

    private val holders = ArrayList<ViewHolder>()
    /**
     * -1 while no card is expanded.
     */
    private var selectedPosition = -1
    private var animator: Animator? = null
    private var itemExpendListener: ((Boolean) -> Unit)? = null
    private var scrollListener: ((Boolean) -> Unit)? = null

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val minFlingVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity
    private val scroller = OverScroller(context)
    private var velocityTracker: VelocityTracker? = null
    private var lastY = 0f
    private var isDragging = false

    fun setItemExpendListener(listener: (Boolean) -> Unit) {
        itemExpendListener = listener
    }

    /** The listener gets true when the stack scrolls down (its content moves up). */
    fun setOnScrollListener(listener: (Boolean) -> Unit) {
        scrollListener = listener
    }

    fun setViewScrollY(y: Int) {
        scroller.forceFinished(true)
        scrollTo(0, y)
    }

    /** Expands the card at [index]; an index outside the cards, or a card already expanded, does nothing. */
    fun expandCell(index: Int) {
        val adapter = adapter ?: return
        // A tap during an expansion, or before its collapse animation ends, is ignored here.
        if (isExpending || index !in holders.indices) return
        val holder = holders[index]
        isExpending = true
        isScrollEnable = false
        selectedPosition = index
        // expend is false because the card was collapsed before this change.
        adapter.onItemClicked(false, false, holder, index)
        // The adapter has just switched the card to its expanded content: measure it now so the
        // animation knows its new height.
        measureCard(holder.itemView)
        holder.onAnimationStateChange(ANIMATION_STATE_START, true)
        run(animatorAdapter.expandAnimator(index)) {
            holder.onAnimationStateChange(ANIMATION_STATE_END, true)
            itemExpendListener?.invoke(true)
        }
    }

    /** Collapses the expanded card back into the stack; [isRequiredKeyboard] is passed on to the adapter. */
    fun collapse(isRequiredKeyboard: Boolean) {
        val adapter = adapter ?: return
        // Nothing is expanded, or a refresh has dropped the holder: do nothing.
        if (!isExpending || selectedPosition !in holders.indices) return
        val holder = holders[selectedPosition]
        adapter.onItemClicked(isRequiredKeyboard, true, holder, selectedPosition)
        holder.onAnimationStateChange(ANIMATION_STATE_START, false)
        run(animatorAdapter.collapseAnimator()) {
            // The state is reset only when the collapse animation ends, so isExpending stays true
            // throughout it.
            isExpending = false
            isScrollEnable = true
            selectedPosition = -1
            holder.onAnimationStateChange(ANIMATION_STATE_END, false)
            itemExpendListener?.invoke(false)
        }
    }

    /** Starts [next] in place of any running animation, whose end action is then dropped. */
    private fun run(next: Animator, onEnd: () -> Unit) {
        val running = animator
        // The field is replaced before the cancel. cancel() fires the old animator's
        // onAnimationEnd, and its listener must then see a different animator and skip its end
        // action.
        animator = next
        running?.cancel()
        next.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(a: Animator) {
                // onAnimationEnd also arrives after a cancel. Only the current animator may run
                // its end action.
                if (animator !== a) return
                animator = null
                onEnd()
            }
        })
        next.start()
    }

    private fun onCardClicked(holder: ViewHolder) {
        // Taps are dropped while anything animates, so a collapse can't be interrupted halfway by
        // a new expansion.
        if (animator != null) return
        // indexOf gives -1 for a holder that is no longer in the stack, which expandCell rejects.
        if (isExpending) collapse(false) else expandCell(holders.indexOf(holder))
    }

    /** Rebuilds every card from the adapter's data, all collapsed. */
    internal fun refresh() {
        // The field is cleared before the cancel, so the cancelled animator's end action doesn't
        // run on holders that are about to be removed.
        animator?.let { animator = null; it.cancel() }
        removeAllViews()
        holders.clear()
        isExpending = false
        isScrollEnable = true
        selectedPosition = -1
        val adapter = adapter ?: return
        for (position in 0 until adapter.itemCount) {
            val holder = adapter.createAndBind(this, position)
            // The holder is captured rather than its position, and its index is looked up at tap
            // time.
            holder.itemView.setOnClickListener { onCardClicked(holder) }
            holders.add(holder)
            addView(holder.itemView)
        }
    }

    /** Top of the card at [position] while it rests in the stack. */
    fun stackTop(position: Int) = paddingTop + position * overlap

    /**
     * The width is exact to the view minus its padding. The height is unspecified, so a card takes
     * its full content height even when that exceeds the view.
     */
    private fun measureCard(child: View) {
        val lp = child.layoutParams
        child.measure(
            getChildMeasureSpec(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), paddingLeft + paddingRight, lp.width),
            getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.height)
        )
    }

    private fun contentHeight(): Int {
        // An empty stack is only its padding.
        if (childCount == 0) return paddingTop + paddingBottom
        // Every card but the last adds just one strip. For example, 5 cards, overlap 120, a 600 px
        // last card and no padding give 4 × 120 + 600 = 1080.
        return stackTop(childCount - 1) + getChildAt(childCount - 1).measuredHeight + paddingBottom
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width is set first because measureCard reads measuredWidth. The height 0 is replaced
        // below once the cards are measured.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0)
        for (i in 0 until childCount) measureCard(getChildAt(i))
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(contentHeight(), heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val top = stackTop(i)
            // Cards are always laid out at their resting stack positions. Expansion moves them
            // only through translationY.
            child.layout(paddingLeft, top, paddingLeft + child.measuredWidth, top + child.measuredHeight)
        }
        // After the content shrinks (fewer cards, a shorter last card), the scroll is pulled back
        // inside the new range.
        if (scrollY > maxScroll()) scrollTo(0, maxScroll())
    }

    /**
     * 0 when the whole stack fits, which makes every drag and fling a no-op.
     */
    private fun maxScroll() = (contentHeight() - height).coerceAtLeast(0)

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // true means the scroll position grew, i.e. the content moved up.
        if (t != oldt) scrollListener?.invoke(t > oldt)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastY = ev.y
                isDragging = false
                scroller.forceFinished(true)
                velocityTracker?.clear()
            }
            // The gesture is intercepted only after moving past the touch slop, so plain taps
            // still reach the cards' click listeners.
            MotionEvent.ACTION_MOVE -> if (isScrollEnable && abs(ev.y - lastY) > touchSlop) {
                isDragging = true
                lastY = ev.y
                trackVelocity(ev)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> isDragging = false
        }
        return isDragging && isScrollEnable
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // While a card is expanded, touches are not consumed, so the expanded card's own views
        // keep them.
        if (!isScrollEnable) return false
        trackVelocity(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> lastY = ev.y
            MotionEvent.ACTION_MOVE -> {
                // A finger moving up gives a positive dy, which scrolls down.
                val dy = (lastY - ev.y).toInt()
                if (isDragging || abs(dy) > touchSlop) {
                    isDragging = true
                    scrollTo(0, (scrollY + dy).coerceIn(0, maxScroll()))
                    lastY = ev.y
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                velocityTracker?.let {
                    // Pixels per second, the same unit as scaledMinimumFlingVelocity.
                    it.computeCurrentVelocity(1000)
                    if (isDragging && abs(it.yVelocity) > minFlingVelocity) {
                        // The velocity is negated because a finger moving down scrolls toward 0.
                        // The fling is bounded to 0..maxScroll.
                        scroller.fling(0, scrollY, 0, -it.yVelocity.toInt(), 0, 0, 0, maxScroll())
                        postInvalidateOnAnimation()
                    }
                    // The tracker is recycled and dropped, so the next gesture obtains a new one.
                    it.recycle()
                }
                velocityTracker = null
                isDragging = false
            }
        }
        return true
    }

    private fun trackVelocity(ev: MotionEvent) {
        val tracker = velocityTracker ?: VelocityTracker.obtain().also { velocityTracker = it }
        tracker.addMovement(ev)
    }

    override fun computeScroll() {
        // Called on each frame while drawing. Reposting keeps the fling going until the scroller
        // reports it has finished.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.currY)
            postInvalidateOnAnimation()
        }
    }

    abstract class ViewHolder(val itemView: View) {
        abstract fun onItemExpand(expand: Boolean)

        /** [state] is [ANIMATION_STATE_START] or [ANIMATION_STATE_END]; [willBeSelect] is true while expanding. */
        open fun onAnimationStateChange(state: Int, willBeSelect: Boolean) {}
    }

    companion object {
        const val ANIMATION_STATE_START = 0
        const val ANIMATION_STATE_END = 1
    }
}
