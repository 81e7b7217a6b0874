/*
 * Shows a SweetAlertDialog of the given type at once, with a title and optional content text. The
 * cancel button is labelled with the confirm string resource. The two overloads differ only in
 * whether content text is set.
 */
package com.jalvera.cabinet.utils;

import android.content.Context;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.jalvera.cabinet.R;

public class SweetUtil {
    public static void alert(Context context, int type, String title) {
        new SweetAlertDialog(context, type)
                .setTitleText(title)
                .setCancelText(context.getString(R.string.confirm))
                .show();
    }
    public static void alert(Context context, int type, String title, String content) {
        new SweetAlertDialog(context, type)
                .setTitleText(title)
                .setContentText(content)
                .setCancelText(context.getString(R.string.confirm))
                .show();
    }
}
