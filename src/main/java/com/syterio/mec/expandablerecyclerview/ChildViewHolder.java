package com.syterio.mec.expandablerecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder of a child row.
 */
public class ChildViewHolder extends RecyclerView.ViewHolder {

    /**
     * Adds nothing to RecyclerView.ViewHolder. It bounds the adapter's child holder type.
     */
    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
