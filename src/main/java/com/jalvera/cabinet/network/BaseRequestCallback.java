package com.jalvera.cabinet.network;

import org.xutils.common.Callback;

/**
 * Hands the response body to onResultSuccess and a failed request's message to onResultError.
 */
public abstract class BaseRequestCallback implements Callback.CommonCallback<String> {

    public abstract void onResultSuccess(String result);

    public abstract void onResultError(String error);

    @Override
    public void onSuccess(String result) {
        onResultSuccess(result);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        onResultError(ex.getMessage());
    }

    @Override
    public void onCancelled(CancelledException cex) {

    }
}
