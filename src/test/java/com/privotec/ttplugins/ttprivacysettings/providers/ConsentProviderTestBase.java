/*
 * Shared Robolectric setup for the provider tests. Each test gets a fresh resumed activity and a
 * cached consent state whose listener records "type:jurisdiction" strings. It also gets GDPR
 * actions on that state and a delegate that records "ready:<type>" and "closed". Helpers find the
 * top form WebView, read its last loaded URL, switch the device offline, and press page buttons by
 * calling performAction directly. Robolectric runs tests on the main thread, so runOnUiThread runs
 * each action at once, before the next assertion.
 */
package com.privotec.ttplugins.ttprivacysettings.providers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.privotec.ttplugins.ttpcore.common.TTPAppInfo;
import com.privotec.ttplugins.ttpcore.common.TTPFormWebView;
import com.privotec.ttplugins.ttpcore.enums.AudienceMode;
import com.privotec.ttplugins.ttprivacysettings.audience.TTPAudience;
import com.privotec.ttplugins.ttprivacysettings.consent.ConsentFormType;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPCachedListenableConsentState;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPConsentJurisdictionCCPA;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPConsentJurisdictionGDPR;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPPrivacySettingsDelegate;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Wires the providers as the README's example Activity does, and acts as the page and the user.
@RunWith(RobolectricTestRunner.class)
public abstract class ConsentProviderTestBase {
    static final String SERVER_URL = "https://privacy.example/form.html";

    /**
     * Fields are rebuilt in setUpApp before every test, so state does not carry over through them.
     */
    Activity mActivity;
    TTPAppInfo mAppInfo;
    TTPCachedListenableConsentState mConsentState;
    TTPConsentJurisdictionGDPR mConsentJurisdictionGDPR;
    /**
     * Listener records in call order; tests read the last entry for the latest change.
     */
    final List<String> mConsentChanges = new ArrayList<>();
    final List<String> mAnalyticsEvents = new ArrayList<>();
    /**
     * Each delegate call is recorded as one string, so tests compare whole lists such as
     * ["closed"].
     */
    final List<String> mDelegateCalls = new ArrayList<>();
    final TTPPrivacySettingsDelegate mDelegate = new TTPPrivacySettingsDelegate() {
        @Override
        public void onRemoteConsentModeReady(ConsentFormType consentFormType) {
            mDelegateCalls.add("ready:" + consentFormType);
        }

        @Override
        public void onPrivacySettingsPopUpClosed() {
            mDelegateCalls.add("closed");
        }
    };

    @Before
    public void setUpApp() {
        // setup() takes the activity through resume, so its content view exists for forms to be
        // added to.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mAppInfo = new TTPAppInfo(mActivity);
        mConsentState = new TTPCachedListenableConsentState(mActivity, (consentType, jurisdictionType) -> mConsentChanges.add(consentType + ":" + jurisdictionType));
        mConsentJurisdictionGDPR = new TTPConsentJurisdictionGDPR(mConsentState);
    }

    <T extends ITTPConsentProvider> T wire(T provider, AudienceMode audienceMode) {
        // The analytics lambda records only the event name and ignores the targets, data and timed
        // flag.
        provider.setAdditionalServices((targets, eventName, eventData, timed) -> mAnalyticsEvents.add(eventName), new TTPAudience(audienceMode));
        // GDPR actions use the same instance the explicit form gets, and CCPA is built on the same
        // state, so every path changes mConsentState.
        provider.setJurisdictionProviders(mConsentJurisdictionGDPR, new TTPConsentJurisdictionCCPA(mConsentState));
        return provider;
    }

    void goOffline() {
        // A null active network makes TTPUtils.isNetworkAvailable return false.
        shadowOf((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    WebView formWebView() {
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        // TTPFormWebView adds its view to the content last, so the newest form is the last child.
        // An empty content gives getChildAt(-1), which is null, and a non-WebView last child also
        // gives null.
        View top = content.getChildAt(content.getChildCount() - 1);
        return top instanceof WebView ? (WebView) top : null;
    }

    String loadedUrl() {
        // Needs a form open; with none, formWebView returns null and the shadow lookup fails.
        return shadowOf(formWebView()).getLastLoadedUrl();
    }

    // As the page does: a button calls the form's JavaScript interface.
    void pressInPage(String actionName) {
        ((TTPFormWebView) shadowOf(formWebView()).getJavascriptInterface(TTPFormWebView.JAVASCRIPT_INTERFACE_NAME)).performAction(actionName, "");
    }
}
