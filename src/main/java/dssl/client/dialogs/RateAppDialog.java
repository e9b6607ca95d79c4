/*
 * Keeps a launch counter and a done flag in private preferences, and shows a rating dialog when
 * the counter has reached LAUNCHES_UNTIL_PROMPT and the flag is unset.
 */
package dssl.client.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import dssl.client.R;

/**
 * The rating prompt: counted launches, it asks once LAUNCHES_UNTIL_PROMPT launches have passed
 * since the first one or since "later"; "rate" and "no" end it for good.
 */
public final class RateAppDialog {
    /**
     * Only counts below this skip the prompt, so the fifth counted launch is the first that can
     * show it, provided onStart ran before the check.
     */
    public static final int LAUNCHES_UNTIL_PROMPT = 5;

    private static final String PREFERENCES = "rate_app";
    private static final String KEY_LAUNCHES = "launch_count";
    private static final String KEY_DONE = "dont_show_again";

    private RateAppDialog() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Counts a launch. */
    public static void onStart(Context context) {
        SharedPreferences preferences = preferences(context);
        // A read-modify-write through apply(): the new count is visible at once to the next read
        // in this process and is written to disk later.
        preferences.edit().putInt(KEY_LAUNCHES, preferences.getInt(KEY_LAUNCHES, 0) + 1).apply();
    }

    public static void showRateDialogIfNeeded(FragmentActivity activity) {
        SharedPreferences preferences = preferences(activity);
        // Example: after five onStart calls the count is 5, which is not below 5, so the dialog
        // shows. It keeps showing on each call until a button is pressed, since dismissing it any
        // other way changes nothing.
        if (preferences.getBoolean(KEY_DONE, false)
                || preferences.getInt(KEY_LAUNCHES, 0) < LAUNCHES_UNTIL_PROMPT) {
            return;
        }
        // "Later" resets the count to 0, so five more counted launches pass before the next
        // prompt; "rate" and "never" both set the done flag.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_app_title)
                .setMessage(R.string.rate_app_message)
                .setPositiveButton(R.string.rate_app_rate, (dialog, which) -> {
                    // The flag is set before leaving for the store, so the prompt stays off even
                    // if no store page opens.
                    preferences.edit().putBoolean(KEY_DONE, true).apply();
                    openStorePage(activity);
                })
                .setNeutralButton(R.string.rate_app_later,
                        (dialog, which) -> preferences.edit().putInt(KEY_LAUNCHES, 0).apply())
                .setNegativeButton(R.string.rate_app_never,
                        (dialog, which) -> preferences.edit().putBoolean(KEY_DONE, true).apply())
                .show();
    }

    private static void openStorePage(Context context) {
        Uri page = Uri.parse("market://details?id=" + context.getPackageName());
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, page));
        } catch (ActivityNotFoundException e) {
            // No app handles the market scheme, so the store's web page is opened in a browser
            // instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }
}
