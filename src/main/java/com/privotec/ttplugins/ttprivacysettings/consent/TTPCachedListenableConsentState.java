/*
 * Keeps consent type and jurisdiction in memory like its parent, and also saves them to private
 * SharedPreferences and tells one listener about each change. The constructor reloads the saved
 * values, so a new instance over the same context reads back the last consent. setConsent sets the
 * fields, then writes, then calls the listener, so the listener already sees the new values
 * through the getters. setUserExplicitConsent changes only the consent type and keeps the current
 * jurisdiction.
 */
package com.privotec.ttplugins.ttprivacysettings.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.privotec.ttplugins.ttpcore.enums.ConsentType;
import com.privotec.ttplugins.ttpcore.enums.JurisdictionType;

import javax.annotation.Nullable;

public class TTPCachedListenableConsentState extends TTPConsentState {
    private static final String TAG = TTPCachedListenableConsentState.class.getSimpleName();

    private static final String PREFERENCES_NAME = "TTPConsentState";
    private static final String CONSENT_TYPE_KEY = "consentType";
    private static final String JURISDICTION_TYPE_KEY = "jurisdictionType";

    public interface Listener {
        void onConsentChanged(ConsentType consentType, @Nullable JurisdictionType jurisdictionType);
    }

    private final SharedPreferences mSharedPreferences;
    private final Listener mListener;

    public TTPCachedListenableConsentState(Context context, Listener listener) {
        mSharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        mListener = listener;
        // With nothing saved this gives UNKNOWN. A saved string that is no ConsentType name makes
        // valueOf throw IllegalArgumentException.
        mConsentType = ConsentType.valueOf(mSharedPreferences.getString(CONSENT_TYPE_KEY, ConsentType.UNKNOWN.name()));
        String jurisdictionType = mSharedPreferences.getString(JURISDICTION_TYPE_KEY, null);
        mJurisdictionType = jurisdictionType == null ? null : JurisdictionType.valueOf(jurisdictionType);
    }

    @Override
    public void setConsent(ConsentType consentType, @Nullable JurisdictionType jurisdictionType) {
        Log.d(TAG, "setConsent::" + consentType + " " + jurisdictionType);
        super.setConsent(consentType, jurisdictionType);
        // putString with null removes the key, so a null jurisdiction reads back as null. apply
        // updates the in-memory preferences at once and writes to disk later.
        mSharedPreferences.edit()
                .putString(CONSENT_TYPE_KEY, consentType.name())
                .putString(JURISDICTION_TYPE_KEY, jurisdictionType == null ? null : jurisdictionType.name())
                .apply();
        // The listener is called on every set, even when the values are unchanged.
        mListener.onConsentChanged(consentType, jurisdictionType);
    }

    public void setUserExplicitConsent(ConsentType consentType) {
        setConsent(consentType, mJurisdictionType);
    }
}
