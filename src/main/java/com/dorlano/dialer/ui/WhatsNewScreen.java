/*
 * Compares the app's versionCode with the one saved in default preferences and shows the notice
 * only when they differ.
 */
package com.dorlano.dialer.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.dorlano.dialer.R;

/**
 * The notice of what is new, shown once for each version of the app.
 */
@SuppressWarnings("deprecation")
public class WhatsNewScreen {
    private static final String LAST_VERSION = "whats_new_version";
    private final Activity activity;

    public WhatsNewScreen(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        int version;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be found, no notice is shown and nothing is saved.
            return;
        }
        // The default of -1 makes a first run show the notice; any change, downgrade included,
        // shows it again.
        if (pref.getInt(LAST_VERSION, -1) != version) {
            // The version is saved before showing, so closing the dialog in any way still counts
            // as seen.
            pref.edit().putInt(LAST_VERSION, version).commit();
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.whats_new_title)
                    .setMessage(R.string.whats_new)
                    .setPositiveButton("OK", null)
                    .show();
        }
    }
}
