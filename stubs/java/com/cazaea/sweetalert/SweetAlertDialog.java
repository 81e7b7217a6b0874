/*
 * Stand-in for the SweetAlertDialog library, which no registry here serves: a plain AlertDialog
 * with the members the app calls. The progress type shows a spinner.
 */
package com.cazaea.sweetalert;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

public class SweetAlertDialog extends AlertDialog {

    public static final int ERROR_TYPE = 1;
    public static final int WARNING_TYPE = 3;
    public static final int PROGRESS_TYPE = 5;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        if (alertType == PROGRESS_TYPE) {
            setView(new ProgressBar(context));
        } else {
            setIcon(android.R.drawable.ic_dialog_alert);
        }
    }

    public SweetAlertDialog setTitleText(String text) {
        setTitle(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        setMessage(text);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        setButton(BUTTON_NEGATIVE, text, (dialog, which) -> cancel());
        return this;
    }

    public void dismissWithAnimation() {
        dismiss();
    }
}
