/*
 * Static helpers around one shared progress dialog and the default shared preferences.
 * showProgressDialog records the application context that getPreference later reads.
 */
package com.belsania.profilevisitorstracker.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.preference.PreferenceManager;

public class Globaly {
    static ProgressDialog progressDialog;
    // Kept from the first dialog a screen shows, which comes before any preference is read
    static Context appContext;

    public static void showProgressDialog(Context context, String message) {
        appContext = context.getApplicationContext();
        // Closes any dialog still up, so at most one is referenced and showing at a time.
        dismissProgressDialog(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog(Context context) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was already hidden, so the next call starts fresh.
        progressDialog = null;
    }

    public static String getPreference(String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(appContext).getString(key, defaultValue);
    }
}
