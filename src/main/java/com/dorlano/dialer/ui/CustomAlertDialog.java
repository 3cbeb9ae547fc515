/*
 * Builds and shows a one-off AlertDialog from the given parts, adding the positive and negative
 * buttons only when their flags are set.
 */
package com.dorlano.dialer.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A plain alert with the buttons whose flags are set; an empty button text shows "OK".
 */
public class CustomAlertDialog {

    public static void showAlert(Context context, Drawable icon, View view, String title, String message,
            boolean positive, String positiveText, boolean negative, String negativeText, boolean cancelable,
            DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setIcon(icon)
                .setView(view)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        if (positive) {
            // Both buttons share one listener, which tells them apart by its which argument; a
            // null text for an enabled button throws here.
            builder.setPositiveButton(positiveText.equals("") ? "OK" : positiveText, listener);
        }
        if (negative) {
            builder.setNegativeButton(negativeText.equals("") ? "OK" : negativeText, listener);
        }
        // Nothing is returned, so the caller cannot dismiss the dialog later.
        builder.show();
    }
}
