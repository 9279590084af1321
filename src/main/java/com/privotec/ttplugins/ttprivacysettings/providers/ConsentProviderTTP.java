/*
 * Provides consent through the plugin's own web forms only, without a third-party consent SDK. It
 * builds on the shared web-form base with the non-TCF form and shows privacy settings only when
 * the stored consent is already NPA or PA. It either shows an explicit GDPR web form itself or
 * hands the requested form type back to the delegate. Server consent is stored exactly as
 * received, and both consent queries always answer true.
 */
package com.privotec.ttplugins.ttprivacysettings.providers;

import android.util.Log;

import com.privotec.ttplugins.ttpcore.common.TTPAppInfo;
import com.privotec.ttplugins.ttpcore.enums.ConsentType;
import com.privotec.ttplugins.ttpcore.enums.JurisdictionType;
import com.privotec.ttplugins.ttpcore.interfaces.PopupNotifier;
import com.privotec.ttplugins.ttprivacysettings.consent.ConsentFormType;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPCachedListenableConsentState;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPConsentState;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPGDPRExplicitConsentWebViewForm;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPPrivacySettingsDelegate;

public class ConsentProviderTTP extends ConsentProviderTTPWebForm {
    private static final String TAG = ConsentProviderTTP.class.getSimpleName();
    private final boolean mUsePSDKGDPRPopups;

    public ConsentProviderTTP(TTPAppInfo appInfo, TTPCachedListenableConsentState consentState, String store, boolean usePSDKGDPRPopups) {
        // Passes false so the base class picks the default form rather than the TCF one.
        super(appInfo, consentState, store, false);
        mUsePSDKGDPRPopups = usePSDKGDPRPopups;
    }

    @Override
    public boolean isPrivacyWebViewDisplayed() {
        return super.isPrivacyWebViewDisplayed();
    }

    @Override
    public void manageConsent() {
        // Nothing to prepare here; isProviderReady from the base class already returns true.
        Log.d(TAG, "manageConsent::");
    }

    @Override
    public void showPrivacySettings(String serverPrivacySettingsUrl, TTPPrivacySettingsDelegate privacySettingsDelegate) {
        Log.d(TAG, "showPrivacySettings::");

        // Any other consent type, such as UNKNOWN, only logs an error and shows nothing.
        if (mConsentState.getConsentType() == ConsentType.NPA || mConsentState.getConsentType() == ConsentType.PA) {
           showPrivacyFormWebView(serverPrivacySettingsUrl, privacySettingsDelegate, null);
        } else {

            Log.e(TAG, "showPrivacySettings: won't show privacy settings dialog. Consent mode is: " + mConsentState.getConsentType().toString());

        }
    }

    @Override
    public void showConsentForm(TTPPrivacySettingsDelegate privacySettingsDelegate, ConsentFormType consentFormType, TTPGDPRExplicitConsentWebViewForm explicitConsentWebViewForm) {

        if (mUsePSDKGDPRPopups) {
            // When PSDK popups are enabled, explicitConsentWebViewForm must be non-null, since it
            // is dereferenced here.
            if (explicitConsentWebViewForm.show(isNetworkAvailable(),mAppInfo.getActivity(), mAnalytics)) {

                // Once this form is on screen, other popups are paused and the delegate gets NONE
                // instead of the requested form type.
                if (mPopupNotifier != null) {
                    mPopupNotifier.requestPopupAction(PopupNotifier.Action.PAUSE, getClass().getSimpleName());
                }

                if (privacySettingsDelegate != null) {
                    privacySettingsDelegate.onRemoteConsentModeReady(ConsentFormType.NONE);
                }
            }
        } else {
            // Otherwise the requested form type is passed back unchanged for the delegate to
            // handle.
            if (privacySettingsDelegate != null) {
                privacySettingsDelegate.onRemoteConsentModeReady(consentFormType);
            }
        }
    }

    @Override
    public void handleServerResponse(TTPConsentState serverConsentState, ConsentType consentFromServer, JurisdictionType jurisdiction) {
        // There is no local state to merge with, so the server's value is stored as is.
        serverConsentState.setConsent(consentFromServer, jurisdiction);
    }

    @Override
    public boolean hasUserConsentedToPersonalizedAds() {
        return true;
    }

    @Override
    public boolean hasUserGrantedConsentToPersonalData() {
        return true;
    }
}
