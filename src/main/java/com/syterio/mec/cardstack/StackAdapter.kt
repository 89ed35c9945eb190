package com.syterio.mec.cardstack

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * Supplies the cards of a [CardStackView]: one view holder per item, created and bound when the
 * data is set.
 */
abstract class StackAdapter<T>(val context: Context) {

    val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    private val items = ArrayList<T>()
    /**
     * Set and cleared by CardStackView's adapter setter. While it is null, updateData only stores
     * the items.
     */
    internal var cardStackView: CardStackView? = null

    val itemCount: Int
        get() = items.size

    fun getItem(position: Int): T = items[position]

    /** Copies [list] and rebuilds the stack, all cards collapsed. */
    fun updateData(list: List<T>) {
        items.clear()
        items.addAll(list)
        cardStackView?.refresh()
    }

    abstract fun onCreateView(parent: ViewGroup, viewType: Int): CardStackView.ViewHolder

    abstract fun bindView(data: T, position: Int, holder: CardStackView.ViewHolder)

    open fun getItemViewType(position: Int): Int = 0

    /**
     * Called on every expansion and collapse with the state before it: [expend] is true when the
     * card at [position] was expanded and now collapses.
     */
    open fun onItemClicked(isRequiredKeyboard: Boolean, expend: Boolean, viewHolder: CardStackView.ViewHolder, position: Int) {}

    /**
     * A holder is created and bound anew for every item on each refresh. Holders are never reused.
     */
    internal fun createAndBind(parent: ViewGroup, position: Int): CardStackView.ViewHolder {
        val holder = onCreateView(parent, getItemViewType(position))
        bindView(getItem(position), position, holder)
        return holder
    }
}
