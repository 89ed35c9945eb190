package com.syterio.mec.expandablerecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder of a parent row. The adapter makes a tap on the row toggle its children.
 */
public class ParentViewHolder extends RecyclerView.ViewHolder {

    /**
     * Both callbacks below are empty, so a subclass that shows the expansion state must override
     * them.
     */
    public ParentViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Called by the adapter with the row's expansion state when it binds the row or toggles it.
     */
    public void setExpanded(boolean expanded) {
    }

    /**
     * Called after a tap has toggled the row; expanded is the new state.
     */
    public void onExpansionToggled(boolean expanded) {
    }
}
