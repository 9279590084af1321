// Stand-in for Google's User Messaging Platform SDK, which no registry here serves.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class ConsentInformation {
    public static class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int REQUIRED = 1;
        public static final int NOT_REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private final Context mContext;
    private boolean mUpdated = false;

    ConsentInformation(Context context) {
        mContext = context;
    }

    /**
     * Unlike the real SDK, which asks a server and answers later, this stub ignores its parameters
     * and answers at once, failing only offline.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, OnConsentInfoUpdateSuccessListener onUpdated, OnConsentInfoUpdateFailureListener onFailed) {
        if (!UserMessagingPlatform.isNetworkAvailable(activity)) {
            onFailed.onConsentInfoUpdateFailure(new FormError("No network: the consent information can't be updated."));
            return;
        }
        mUpdated = true;
        onUpdated.onConsentInfoUpdateSuccess();
    }

    public int getConsentStatus() {
        if (!mUpdated) {
            return ConsentStatus.UNKNOWN;
        }
        return UserMessagingPlatform.getPreferences(mContext).contains(UserMessagingPlatform.PURPOSE_CONSENTS_KEY) ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
    }

    public boolean isConsentFormAvailable() {
        return mUpdated;
    }
}
