// Stand-in for Google's User Messaging Platform SDK, which no registry here serves.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;

import javax.annotation.Nullable;

public class ConsentForm {
    private static final int PURPOSE_COUNT = 11;

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(@Nullable FormError formError);
    }

    ConsentForm() {
    }

    /**
     * Unlike the real UMP form, this stub shows a plain two-button dialog and saves only eleven
     * equal purpose flags.
     */
    public void show(Activity activity, OnConsentFormDismissedListener onDismissed) {
        new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage("This app and its partners ask for your consent to use your data for personalised ads and content.")
                .setPositiveButton("Consent", (dialog, which) -> answer(activity, "1", onDismissed))
                .setNegativeButton("Do not consent", (dialog, which) -> answer(activity, "0", onDismissed))
                .setCancelable(false)
                .show();
    }

    private void answer(Activity activity, String purposeConsent, OnConsentFormDismissedListener onDismissed) {
        UserMessagingPlatform.getPreferences(activity).edit()
                .putString(UserMessagingPlatform.PURPOSE_CONSENTS_KEY, purposeConsent.repeat(PURPOSE_COUNT))
                .apply();
        onDismissed.onConsentFormDismissed(null);
    }
}
