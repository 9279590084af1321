// Stand-in for Google's User Messaging Platform SDK, which no registry here serves.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.preference.PreferenceManager;

public class UserMessagingPlatform {
    static final String PURPOSE_CONSENTS_KEY = "IABTCF_PurposeConsents";

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    /**
     * Reports success at once whenever a network is connected and fails otherwise, without
     * fetching any form content, whereas the real SDK downloads the consent form from Google's
     * servers.
     */
    public static void loadConsentForm(Activity activity, OnConsentFormLoadSuccessListener onLoaded, OnConsentFormLoadFailureListener onFailed) {
        if (isNetworkAvailable(activity)) {
            onLoaded.onConsentFormLoadSuccess(new ConsentForm());
        } else {
            onFailed.onConsentFormLoadFailure(new FormError("No network: the consent form can't be loaded."));
        }
    }

    static boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }
}
