package com.jalvera.cabinet.widget.radapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row made by RAdapter: its layout comes from @RLayout, its @Bind fields are filled, and
 * refresh() shows data.
 */
public abstract class RViewHolder<T> extends RecyclerView.ViewHolder {

    protected T data;
    protected Context context;

    public RViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void refresh();
}
