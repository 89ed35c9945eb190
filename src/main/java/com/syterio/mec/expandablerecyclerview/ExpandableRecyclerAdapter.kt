/*
 * Flattens a list of parents into adapter rows, placing each expanded parent's children right
 * after it. Expansion state is kept in a map keyed by parent value, and rows is rebuilt from
 * parentList and that map whenever either changes. Each parent holder gets a click listener at
 * creation that toggles its parent and notifies only the child range that was inserted or removed,
 * whereas setParentList notifies a full refresh. Subclasses supply the holders and their binding
 * and may override the view types, but isParentViewType must agree with getParentViewType.
 */
package com.syterio.mec.expandablerecyclerview

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syterio.mec.expandablerecyclerview.model.Parent

/**
 * Shows the parents in one flat list, each followed by its children while it is expanded. Tapping
 * a parent row expands or collapses it.
 */
abstract class ExpandableRecyclerAdapter<P : Parent<C>, C, PVH : ParentViewHolder, CVH : ChildViewHolder>(
    parentList: List<P>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** One flat row: a parent (childPosition -1) or one of its children. */
    private class Row(val parentPosition: Int, val childPosition: Int)

    private var parentList: List<P> = emptyList()
    /**
     * Keyed by equals and hashCode, so two equal parents share one entry and expand or collapse
     * together.
     */
    private var expansion = HashMap<P, Boolean>()
    /**
     * Each index of this list is an adapter position, so it must be rebuilt before any notify
     * call.
     */
    private var rows = ArrayList<Row>()

    init {
        setParentList(parentList, false)
    }

    abstract fun onCreateParentViewHolder(parentViewGroup: ViewGroup, viewType: Int): PVH

    abstract fun onCreateChildViewHolder(childViewGroup: ViewGroup, viewType: Int): CVH

    abstract fun onBindParentViewHolder(parentViewHolder: PVH, parentPosition: Int, parent: P)

    abstract fun onBindChildViewHolder(childViewHolder: CVH, parentPosition: Int, childPosition: Int, child: C)

    open fun getParentViewType(parentPosition: Int): Int = TYPE_PARENT

    open fun getChildViewType(parentPosition: Int, childPosition: Int): Int = TYPE_CHILD

    open fun isParentViewType(viewType: Int): Boolean = viewType == TYPE_PARENT

    /**
     * Replaces the data. With preserveExpansionState, parents already in the adapter (by equals)
     * keep their state; the others start as isInitiallyExpanded says.
     */
    fun setParentList(parentList: List<P>, preserveExpansionState: Boolean) {
        val old = expansion
        expansion = HashMap()
        for (parent in parentList) {
            // For example, with preservation a parent stored as collapsed stays collapsed even if
            // isInitiallyExpanded is true. A new parent has no old entry, so the null falls back
            // to isInitiallyExpanded.
            expansion[parent] = (if (preserveExpansionState) old[parent] else null) ?: parent.isInitiallyExpanded
        }
        this.parentList = parentList
        buildRows()
        notifyDataSetChanged()
    }

    private fun buildRows() {
        rows = ArrayList()
        parentList.forEachIndexed { parentPosition, parent ->
            rows.add(Row(parentPosition, -1))
            if (expansion[parent] == true) {
                for (childPosition in parent.childList.indices) rows.add(Row(parentPosition, childPosition))
            }
        }
    }

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int {
        val row = rows[position]
        return if (row.childPosition < 0) getParentViewType(row.parentPosition)
        else getChildViewType(row.parentPosition, row.childPosition)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Child holders get no click listener, so tapping a child row changes nothing here.
        if (!isParentViewType(viewType)) return onCreateChildViewHolder(viewGroup, viewType)
        val holder = onCreateParentViewHolder(viewGroup, viewType)
        holder.itemView.setOnClickListener { toggle(holder) }
        return holder
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        val parent = parentList[row.parentPosition]
        if (row.childPosition < 0) {
            holder as PVH
            holder.setExpanded(expansion[parent] == true)
            onBindParentViewHolder(holder, row.parentPosition, parent)
        } else {
            onBindChildViewHolder(holder as CVH, row.parentPosition, row.childPosition, parent.childList[row.childPosition])
        }
    }

    private fun toggle(holder: PVH) {
        // bindingAdapterPosition is NO_POSITION while the holder is leaving the adapter, so taps
        // made then are ignored.
        val position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return
        val parent = parentList[rows[position].parentPosition]
        val expanded = expansion[parent] != true
        expansion[parent] = expanded
        // rows is rebuilt before notifying so that the range matches. For example, expanding the
        // parent at position 3 that has 2 children inserts positions 4 and 5.
        buildRows()
        holder.setExpanded(expanded)
        holder.onExpansionToggled(expanded)
        val childCount = parent.childList.size
        if (expanded) notifyItemRangeInserted(position + 1, childCount)
        else notifyItemRangeRemoved(position + 1, childCount)
    }

    private companion object {
        const val TYPE_PARENT = 0
        const val TYPE_CHILD = 1
    }
}
