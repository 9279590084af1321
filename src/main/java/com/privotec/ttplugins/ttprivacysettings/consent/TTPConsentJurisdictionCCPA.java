/*
 * Adds two page actions to a form web view that record the user's CCPA choice. "doNotSell" sets
 * NPA and "allowSell" sets PA, each through setUserExplicitConsent, so the saved jurisdiction
 * stays as it was. The page's data string is ignored, and both actions run on the UI thread via
 * performAction.
 */
package com.privotec.ttplugins.ttprivacysettings.consent;

import android.util.Log;

import com.privotec.ttplugins.ttpcore.common.TTPFormWebView;
import com.privotec.ttplugins.ttpcore.enums.ConsentType;

public class TTPConsentJurisdictionCCPA {
    private static final String TAG = TTPConsentJurisdictionCCPA.class.getSimpleName();

    private final TTPCachedListenableConsentState mConsentState;

    public TTPConsentJurisdictionCCPA(TTPCachedListenableConsentState consentState) {
        mConsentState = consentState;
    }

    public void webFormAddActions(TTPFormWebView formWebView) {
        formWebView.mapAction("doNotSell", s -> {
            Log.d(TAG, "webFormAddActions::doNotSell");
            mConsentState.setUserExplicitConsent(ConsentType.NPA);
        });
        formWebView.mapAction("allowSell", s -> {
            Log.d(TAG, "webFormAddActions::allowSell");
            mConsentState.setUserExplicitConsent(ConsentType.PA);
        });
    }
}
