/*
 * Turns a server error code into a localized toast. Each recognised code picks one string resource
 * and shows it through Utils.showToast. Any other code falls through the switch and shows nothing,
 * so callers get no feedback for unknown codes. Because the switch is on a String, a null code
 * throws a NullPointerException before any case is tested.
 */
package com.jalvera.cabinet.utils;

import android.content.Context;

import com.jalvera.cabinet.R;

public class ErrorUtils {
    public static void showError(Context context, String code){
        switch (code){
            case "P000":
                Utils.showToast(context, context.getString(R.string.fomat_error));
                break;
            case "P004":
                Utils.showToast(context, context.getString(R.string.lack_time_zone));
                break;
            case "P005":
                Utils.showToast(context, context.getString(R.string.lack_device));
                break;
            case "P007":
                Utils.showToast(context, context.getString(R.string.lack_time));
                break;
            case "P009":
                Utils.showToast(context, context.getString(R.string.lack_humidity));
                break;
            case "P999":
                Utils.showToast(context, context.getString(R.string.parameter_err));
                break;
            case "R002":
                Utils.showToast(context, context.getString(R.string.pass_error));
                break;
        }
    }
}
