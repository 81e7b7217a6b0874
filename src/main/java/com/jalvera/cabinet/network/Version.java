/*
 * Asks the server for its latest version number and compares it with the installed versionCode,
 * showing an alert with the download address when the server's number is larger. The request goes
 * through BaseRequestParams, so the cabinet.server property redirects it as well. Errors and
 * non-zero codes are dropped without a message.
 */
package com.jalvera.cabinet.network;

import android.content.Context;
import android.content.pm.PackageManager;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.google.gson.JsonObject;
import com.jalvera.cabinet.Constants;
import com.jalvera.cabinet.R;
import com.jalvera.cabinet.utils.JsonUtil;
import com.jalvera.cabinet.utils.SweetUtil;

import org.xutils.x;

/**
 * Version check. Only BUILD_SERVER builds ask the version endpoint; the other builds are updated
 * by their store. A server version above the installed versionCode is offered with its download
 * address.
 */
public class Version {

    private Context mContext;

    public Version(Context context) {
        mContext = context;
    }

    public void check() {
        if (Constants.BUILD_TYPE != Constants.BUILD_SERVER) {
            return;
        }
        BaseRequestParams params = new BaseRequestParams(mContext, Constants.CHECK_VERSION);
        x.http().post(params, new BaseRequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                JsonObject json = JsonUtil.json2Bean(result, JsonObject.class);
                // Only code "0" carries data; any other code ends the check.
                if (json.get("_code_").getAsString().equals("0")) {
                    JsonObject data = json.getAsJsonObject("_data_");
                    // For example, server version 12 against installed version 11 shows the alert,
                    // while 11 or less shows nothing.
                    if (data.get("version").getAsInt() > installedVersion()) {
                        SweetUtil.alert(mContext, SweetAlertDialog.WARNING_TYPE,
                                mContext.getString(R.string.new_version), data.get("url").getAsString());
                    }
                }
            }

            @Override
            public void onResultError(String error) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private int installedVersion() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The maximum value makes every server version look older, so no update is offered
            // when the package info can't be read.
            return Integer.MAX_VALUE;
        }
    }
}
