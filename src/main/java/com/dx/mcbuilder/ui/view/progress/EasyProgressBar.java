/*
 * Shows a modal dialog built in code with a spinner and an optional text line; the single shared
 * instance keeps at most one such dialog, since each start first closes the one before.
 */
package com.dx.mcbuilder.ui.view.progress;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * One spinning progress dialog at a time, with an optional message.
 */
public class EasyProgressBar {
    private static final EasyProgressBar instance = new EasyProgressBar();
    private Dialog dialog;

    public static EasyProgressBar getInstance() {
        return instance;
    }

    public void startProgressBar(Activity activity, String message, boolean cancelable, boolean cancelOnTouchOutside) {
        // Without this close, an earlier dialog would stay on screen with no reference left to
        // dismiss it.
        closeProgressBar();
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(activity));
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(activity);
            text.setText(message);
            layout.addView(text);
        }
        dialog = new Dialog(activity);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
    }

    public void closeProgressBar() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
                // the activity that showed it is already gone
            }
        }
        // Cleared even when the dialog was not showing, so a later close does nothing and the next
        // start builds a fresh dialog.
        dialog = null;
    }
}
