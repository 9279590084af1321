/*
 * Adds two page actions to a form web view that record a GDPR choice. "personalizedAds" sets PA
 * and "nonPersonalizedAds" sets NPA through setUserExplicitConsent, which keeps the current
 * jurisdiction. For example, pressing nonPersonalizedAds after PA under GDPR leaves NPA with GDPR,
 * saved and reported to the listener. The data string is ignored.
 */
package com.privotec.ttplugins.ttprivacysettings.consent;

import android.util.Log;

import com.privotec.ttplugins.ttpcore.common.TTPFormWebView;
import com.privotec.ttplugins.ttpcore.enums.ConsentType;

public class TTPConsentJurisdictionGDPR {
    private static final String TAG = TTPConsentJurisdictionGDPR.class.getSimpleName();

    private final TTPCachedListenableConsentState mConsentState;

    public TTPConsentJurisdictionGDPR(TTPCachedListenableConsentState consentState) {
        mConsentState = consentState;
    }

    public void webFormAddActions(TTPFormWebView formWebView) {
        formWebView.mapAction("personalizedAds", s -> {
            Log.d(TAG, "webFormAddActions::personalizedAds");
            mConsentState.setUserExplicitConsent(ConsentType.PA);
        });
        formWebView.mapAction("nonPersonalizedAds", s -> {
            Log.d(TAG, "webFormAddActions::nonPersonalizedAds");
            mConsentState.setUserExplicitConsent(ConsentType.NPA);
        });
    }
}
