package com.syterio.mec.expandablerecyclerview.model;

import java.util.List;

/**
 * A parent row of an ExpandableRecyclerAdapter and the child rows listed under it.
 */
public interface Parent<C> {

    /**
     * The child rows listed under this parent when it is expanded.
     */
    List<C> getChildList();

    /**
     * Whether the children are shown when the parent is first put into the adapter.
     */
    boolean isInitiallyExpanded();
}
