/*
 * Shows a start-up dialog with a title, a message and an OK button, and records in the given
 * preferences that it has been shown.
 */
package com.welvarel.rootmasterpro;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * The start-up dialog: shown on the first start only.
 */
public class Dialog {

    public static void show(Activity activity, final SharedPreferences sp) {
        if (sp.getBoolean("dialogShown", false)) return;
        // The flag is saved before the dialog opens, so it is not shown again even if it is closed
        // without OK.
        sp.edit().putBoolean("dialogShown", true).apply();

        final MaterialDialog dialog = new MaterialDialog(activity)
                .setTitle(activity.getString(R.string.dialog_title))
                .setMessage(activity.getString(R.string.dialog_text));
        dialog.setPositiveButton(activity.getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
