// Stand-in for the RateThisApp library, which no registry here serves: counts the app's starts and
// asks once for a rating when enough starts and days have passed. Only the members the app calls.
package com.kobakei.ratethisapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.jalrefen.screentranslatorplus.R;

public class RateThisApp {
    static final int MIN_LAUNCHES = 10;
    static final long MIN_DAYS_MILLIS = 7L * 24 * 60 * 60 * 1000;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("rate_this_app", Context.MODE_PRIVATE);
    }

    public static void onStart(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit().putInt("launches", prefs.getInt("launches", 0) + 1);
        if (!prefs.contains("first_launch")) {
            editor.putLong("first_launch", System.currentTimeMillis());
        }
        editor.apply();
    }

    /**
     * Returns nothing in this stub, unlike RateThisApp, whose method of this name returns whether
     * it showed the dialog.
     */
    public static void showRateDialogIfNeeded(final Context context) {
        final SharedPreferences prefs = prefs(context);
        if (prefs.getBoolean("opt_out", false) || prefs.getInt("launches", 0) < MIN_LAUNCHES
                || System.currentTimeMillis() - prefs.getLong("first_launch", System.currentTimeMillis()) < MIN_DAYS_MILLIS) {
            return;
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName())));
                }
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    prefs.edit().putInt("launches", 0).putLong("first_launch", System.currentTimeMillis()).apply();
                } else {
                    prefs.edit().putBoolean("opt_out", true).apply();
                }
            }
        };
        new AlertDialog.Builder(context).setTitle(R.string.rate_title).setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, listener)
                .setNeutralButton(R.string.rate_later, listener)
                .setNegativeButton(R.string.rate_never, listener)
                .show();
    }
}
