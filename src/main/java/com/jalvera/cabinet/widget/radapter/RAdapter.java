/*
 * Builds each row by reflection: the delegate names a holder class for each view type, that
 * class's @RLayout gives the layout, and its @Bind fields receive views found in the layout.
 * Binding puts the item and the context on the holder before it calls refresh().
 */
package com.jalvera.cabinet.widget.radapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvera.cabinet.utils.binding.Bind;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Adapter whose rows are the RViewHolder classes the delegate names.
 */
public class RAdapter<T> extends RecyclerView.Adapter<RViewHolder<T>> {

    private List<T> mData;
    private RAdapterDelegate<T> mDelegate;

    public RAdapter(List<T> data, RAdapterDelegate<T> delegate) {
        mData = data;
        mDelegate = delegate;
    }

    @NonNull
    @Override
    public RViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The class needs @RLayout and a public constructor that takes a View, or creating the row
        // fails; reflective errors are rethrown as IllegalStateException.
        Class<? extends RViewHolder<T>> type = mDelegate.getViewHolderClass(viewType);
        View view = LayoutInflater.from(parent.getContext())
                .inflate(type.getAnnotation(RLayout.class).value(), parent, false);
        try {
            RViewHolder<T> holder = type.getConstructor(View.class).newInstance(view);
            // Only fields declared in this class itself are bound, not fields inherited from a
            // superclass.
            for (Field field : type.getDeclaredFields()) {
                Bind bind = field.getAnnotation(Bind.class);
                if (bind != null) {
                    field.setAccessible(true);
                    field.set(holder, view.findViewById(bind.value()));
                }
            }
            return holder;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RViewHolder<T> holder, int position) {
        // These are set before refresh() so the holder can read them inside it.
        holder.data = mData.get(position);
        holder.context = holder.itemView.getContext();
        holder.refresh();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
