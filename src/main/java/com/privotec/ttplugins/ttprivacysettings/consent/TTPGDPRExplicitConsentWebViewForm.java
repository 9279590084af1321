/*
 * Shows the GDPR explicit-consent page in a TTPFormWebView, one at a time. show returns false when
 * offline or already displayed. Otherwise it marks the form displayed, builds a form view whose
 * close clears that mark, adds the GDPR actions and loads the URL. It then logs one analytics
 * event if analytics is given and returns true. A second show before the page closes therefore
 * does nothing and returns false.
 */
package com.privotec.ttplugins.ttprivacysettings.consent;

import android.app.Activity;
import android.util.Log;

import com.privotec.ttplugins.ttpcore.common.TTPFormWebView;
import com.privotec.ttplugins.ttpcore.interfaces.Analytics;

import javax.annotation.Nullable;

import org.json.JSONObject;

public class TTPGDPRExplicitConsentWebViewForm {
    private static final String TAG = TTPGDPRExplicitConsentWebViewForm.class.getSimpleName();

    private final String mUrl;
    private final String mStore;
    private final TTPConsentJurisdictionGDPR mConsentJurisdictionGDPR;
    private boolean mDisplayed = false;

    public TTPGDPRExplicitConsentWebViewForm(String url, String store, TTPConsentJurisdictionGDPR consentJurisdictionGDPR) {
        mUrl = url;
        mStore = store;
        mConsentJurisdictionGDPR = consentJurisdictionGDPR;
    }

    public boolean show(boolean networkAvailable, Activity activity, @Nullable Analytics analytics) {
        Log.d(TAG, "show::networkAvailable=" + networkAvailable + " displayed=" + mDisplayed);

        if (!networkAvailable || mDisplayed) {
            return false;
        }

        mDisplayed = true;

        TTPFormWebView formWebView = new TTPFormWebView(mStore);
        // The close delegate is the only place the flag resets, so the form can show again only
        // after the page or a caller closes it.
        formWebView.setDelegate(object -> mDisplayed = false);
        // Actions are mapped before start, so they exist by the time the page can call them.
        mConsentJurisdictionGDPR.webFormAddActions(formWebView);
        formWebView.start(mUrl, activity);

        if (analytics != null) {
            analytics.logEvent(4L, "ttpGDPRExplicitConsentForm", new JSONObject(), false);
        }

        return true;
    }
}
