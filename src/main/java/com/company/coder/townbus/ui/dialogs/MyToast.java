/*
 * Shows a toast whose view is replaced by a padded TextView with white text on a colour.
 */
package com.company.coder.townbus.ui.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

import com.company.coder.townbus.R;

/**
 * A toast on a coloured background: "red" for errors, "green" for successes.
 */
public class MyToast {

    public static void makeText(Context context, String message, int duration, String colour) {
        Toast toast = Toast.makeText(context, message, duration);
        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextColor(Color.WHITE);
        // Padding is in pixels, so its visible size depends on screen density.
        textView.setPadding(32, 24, 32, 24);
        // Any colour other than exactly "green", including null, gives red.
        textView.setBackgroundColor(context.getResources().getColor("green".equals(colour) ? R.color.green : R.color.red));
        toast.setView(textView);
        toast.show();
    }
}
