/*
 * Adds one abstract hook to RecyclerView.Adapter; view holders and binding stay with the
 * subclasses.
 */
package com.tools.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * A list of locked entries whose lock icons all follow one flag, so LockUserListActivity can show
 * either LockUserAdapter or LockGroupAdapter.
 */
public abstract class LockableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * One flag for the whole list, applied by each subclass to every row.
     */
    public abstract void setLocked(boolean locked);
}
