/*
 * Shared base for consent providers that show privacy settings in a web view. The constructor
 * resolves a bundled HTML form in the app's assets. showPrivacyFormWebView prefers a server URL
 * when online, wires the jurisdiction actions and an optional extra action into a new form, and
 * opens it with the consent type, store and plugin version as query parameters.
 * mPrivacyWebViewDisplayed is set on open and cleared by the form's close delegate, so only one
 * form is open at a time and back presses close it. setJurisdictionProviders must run before a
 * form is shown, and setAdditionalServices supplies analytics and audience.
 */
package com.privotec.ttplugins.ttprivacysettings.providers;

import android.util.Log;

import com.privotec.ttplugins.ttpcore.TTPServiceManager;
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo;
import com.privotec.ttplugins.ttpcore.common.TTPFileUtils;
import com.privotec.ttplugins.ttpcore.common.TTPFormWebView;
import com.privotec.ttplugins.ttpcore.common.TTPUtils;
import com.privotec.ttplugins.ttpcore.enums.JurisdictionType;
import com.privotec.ttplugins.ttpcore.interfaces.Analytics;
import com.privotec.ttplugins.ttpcore.interfaces.PopupNotifier;
import com.privotec.ttplugins.ttpcore.interfaces.delegates.AppLifeCycleOptionalListener;
import com.privotec.ttplugins.ttprivacysettings.audience.TTPAudience;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPCachedListenableConsentState;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPConsentJurisdictionCCPA;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPConsentJurisdictionGDPR;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPPrivacySettingsDelegate;

import javax.annotation.Nullable;

abstract class ConsentProviderTTPWebForm extends AppLifeCycleOptionalListener implements ITTPConsentProvider {
    private static final String TAG = ConsentProviderTTPWebForm.class.getSimpleName();

    private final static String PRIVACY_SETTINGS_DEFAULT_URL = "privacyForm/index.html";
    private final static String PRIVACY_SETTINGS_TCF_URL = "privacyFormTCF/index.html";

    TTPAppInfo mAppInfo;
    TTPCachedListenableConsentState mConsentState;
    TTPConsentJurisdictionGDPR mConsentJurisdictionGDPR;
    TTPConsentJurisdictionCCPA mConsentJurisdictionCCPA;
    @Nullable Analytics mAnalytics;
    @Nullable PopupNotifier mPopupNotifier;
    private final String mStore;

    /**
     * True from the moment a form is started until its close delegate runs; it blocks a second
     * form and routes back presses.
     */
    private boolean mPrivacyWebViewDisplayed = false;
    /**
     * Absolute asset URL of the bundled form, or null when the asset is missing, in which case a
     * form can only open from a server URL.
     */
    private String mLocalPrivacySettingsUrl;
    private TTPFormWebView mTTFormWebViewPrivacySettings;
    TTPAudience mAudience;

    public ConsentProviderTTPWebForm(TTPAppInfo appInfo, TTPCachedListenableConsentState consentState, String store, boolean iabConsent) {

        mAppInfo = appInfo;
        mConsentState = consentState;
        mStore = store;

        if (iabConsent) {
            mLocalPrivacySettingsUrl = PRIVACY_SETTINGS_TCF_URL;
        } else {
            mLocalPrivacySettingsUrl = PRIVACY_SETTINGS_DEFAULT_URL;
        }

        if (!TTPUtils.fileExistsInAssets(mLocalPrivacySettingsUrl, TTPFileUtils.getAssetManager(appInfo.getActivity()))) {
            mLocalPrivacySettingsUrl = null;
            Log.e(TAG, "Missing from assets privacySettings.html file.");
        } else {
            mLocalPrivacySettingsUrl = "file:///android_asset/" + mLocalPrivacySettingsUrl;
        }
    }

    public boolean isGdprJurisdiction() {
        return mConsentState.getJurisdictionType() == JurisdictionType.GDPR;
    }

    boolean isNetworkAvailable() {
        return TTPUtils.isNetworkAvailable(mAppInfo.getActivity());
    }

    TTPFormWebView createFormWebView() {
        // Each call to showPrivacyFormWebView gets a new web view from here, bound to the store.
        return new TTPFormWebView(mStore);
    }

    @Override
    public boolean isPrivacyWebViewDisplayed() {
        return mPrivacyWebViewDisplayed;
    }

    public void showPrivacyFormWebView(@Nullable String serverPrivacySettingsUrl, @Nullable TTPPrivacySettingsDelegate privacySettingsDelegate, @Nullable TTPFormWebView.TTPFormAction additionalFormAction) {
        Log.d(TAG, "showPrivacyFormWebView::");

        String privacySettingsUrl = mLocalPrivacySettingsUrl;

        // The server URL wins only when the network is up and the URL is non-empty; otherwise the
        // local asset URL is used, which may be null.
        if ((isNetworkAvailable()) && ((null != serverPrivacySettingsUrl) && (!serverPrivacySettingsUrl.isEmpty()))) {
            privacySettingsUrl = serverPrivacySettingsUrl;
        }

        // Does nothing if no URL was resolved or a form is already open.
        if ((null != privacySettingsUrl) && (!mPrivacyWebViewDisplayed)) {

            // Set before the form starts, so a repeated call while it opens is ignored.
            mPrivacyWebViewDisplayed = true;

           mTTFormWebViewPrivacySettings = createFormWebView();

           // Closing the form clears the flag so the next call can open a form again, then tells
           // the caller's delegate, if any.
           mTTFormWebViewPrivacySettings.setDelegate(object -> {
               mPrivacyWebViewDisplayed = false;
               if (privacySettingsDelegate != null) {
                   privacySettingsDelegate.onPrivacySettingsPopUpClosed();
               }
           });

            // Both jurisdiction providers must have been set through setJurisdictionProviders
            // first, since both are dereferenced here.
            mConsentJurisdictionCCPA.webFormAddActions(mTTFormWebViewPrivacySettings);
            mConsentJurisdictionGDPR.webFormAddActions(mTTFormWebViewPrivacySettings);

            if (additionalFormAction != null) {
                // An extra action, such as the UMP provider's showUMP, is mapped by its name
                // alongside the jurisdiction actions.
                mTTFormWebViewPrivacySettings.mapAction(additionalFormAction.actionName, additionalFormAction.action);
            }

            // Example result: the resolved URL followed by ?consentType=PA&store=, the store,
            // &ttPluginsVersion= and the plugin version.
            String url = privacySettingsUrl +
                            "?consentType=" +
                            mConsentState.getConsentType().toString() +
                            "&store="+mStore +
                            "&ttPluginsVersion="+ TTPServiceManager.getTTPVersion();
            mTTFormWebViewPrivacySettings.start(url, mAppInfo.getActivity());
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when a form was open and was asked to close; otherwise returns false.
        if (mPrivacyWebViewDisplayed) {
            mTTFormWebViewPrivacySettings.closeWebView(null);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setAdditionalServices(Analytics analytics, TTPAudience audience) {
        mAnalytics = analytics;
        mAudience = audience;
    }

    @Override
    public void setJurisdictionProviders(TTPConsentJurisdictionGDPR consentJurisdictionGDPR, TTPConsentJurisdictionCCPA consentJurisdictionCCPA) {
        mConsentJurisdictionGDPR = consentJurisdictionGDPR;
        mConsentJurisdictionCCPA = consentJurisdictionCCPA;
    }

    @Override
    public boolean isProviderReady() {
        // Web-form providers need no setup; the UMP subclass overrides this with its own readiness
        // flag.
        return true;
    }
}
