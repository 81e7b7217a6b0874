/*
 * Sends a cabinet's new name to the server and reports the outcome to an optional OnSetName
 * listener. setName posts the device id and name; a reply whose _code_ is "0" shows a save toast
 * and passes the submitted name to onSuccess. The listener is read only when the callbacks run, so
 * it can be set before or after setName.
 */
package com.jalvera.cabinet.activity.index.controller;

import android.content.Context;

import com.jalvera.cabinet.R;
import com.jalvera.cabinet.bean.SetcabinetNameBean;
import com.jalvera.cabinet.network.BaseRequestCallback;
import com.jalvera.cabinet.network.BaseRequestParams;
import com.jalvera.cabinet.utils.JsonUtil;
import com.jalvera.cabinet.utils.Utils;

import org.xutils.x;

public class ChangeName {

    public interface OnSetName {
        void onSuccess(String name);

        void onError();

        void onFinished();

    }

    /**
     * May stay null; every callback checks it before use.
     */
    private OnSetName mOnSetName;

    private Context mContext;

    public ChangeName(Context context) {
        mContext = context;
    }

    public void setName(final String deviceId, final String deviceName) {
        String url = "https://cabinet.maker.example/setcabinetname";
        BaseRequestParams params = new BaseRequestParams(mContext, url);
        params.addParameter("did", deviceId);
        params.addParameter("cabinetname", deviceName);
        x.http().post(params, new BaseRequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                SetcabinetNameBean setcabinetNameBean = JsonUtil.json2Bean(result, SetcabinetNameBean.class);
                // A reply with any other code calls neither onSuccess nor onError, so the listener
                // hears only onFinished.
                if (setcabinetNameBean.get_code_().equals("0")) {
                    Utils.showToast(mContext,
                            mContext.getString(R.string.save_success));
                    if (mOnSetName != null) {
                        // Passes the name that was sent, not one read from the reply.
                        mOnSetName.onSuccess(deviceName);
                    }
                }
            }

            @Override
            public void onResultError(String error) {
                if (mOnSetName != null) {
                    mOnSetName.onError();
                }
            }

            @Override
            public void onFinished() {
                if (mOnSetName != null) {
                    mOnSetName.onFinished();
                }
            }
        });
    }

    public void setOnSetName(OnSetName onSetName) {
        mOnSetName = onSetName;
    }
}
