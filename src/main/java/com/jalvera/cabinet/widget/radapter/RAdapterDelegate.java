/*
 * Maps each integer view type to the view holder class for items of type T.
 */
package com.jalvera.cabinet.widget.radapter;

public interface RAdapterDelegate<T> {
  Class<? extends RViewHolder<T>> getViewHolderClass(int viewType);
}
