/*
 * Stand-in for SmartRefreshLayout's pull-to-refresh view, a library that no registry here serves:
 * the support library's SwipeRefreshLayout does the pulling.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        setOnRefreshListener(() -> listener.onRefresh(this));
    }

    @Override
    public void finishRefresh() {
        setRefreshing(false);
    }

    @Override
    public void setEnableLoadMore(boolean enabled) {
        // This stand-in has no load-more footer to switch.
    }
}
