/*
 * Stand-in for SmartRefreshLayout's RefreshLayout, a library that no registry here serves: the
 * members the app calls.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    void setOnRefreshListener(OnRefreshListener listener);

    void finishRefresh();

    void setEnableLoadMore(boolean enabled);
}
