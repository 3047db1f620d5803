/*
 * Keeps at most one blocking progress dialog in a static field.
 */
package com.company.coder.townbus.ui.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One modal progress dialog at a time.
 */
public class WaitDialog {

    private static ProgressDialog dialog;

    public static void show(String message, Context context) {
        // Any dialog already open is dismissed first, so two are never shown at once.
        close();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // The dialog cannot be cancelled, so back presses leave it up until close is called.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void close() {
        if (isOpen()) {
            dialog.dismiss();
        }
        // The field is cleared even when the dialog isn't showing, so isOpen then returns false.
        dialog = null;
    }

    public static boolean isOpen() {
        return dialog != null && dialog.isShowing();
    }
}
