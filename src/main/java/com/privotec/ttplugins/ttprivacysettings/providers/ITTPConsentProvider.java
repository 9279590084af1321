/*
 * Contract each consent provider fulfils, so callers drive consent the same way whichever
 * implementation is behind it: prepare consent, show settings or the consent form, merge server
 * responses, and answer consent queries.
 */
package com.privotec.ttplugins.ttprivacysettings.providers;

import com.privotec.ttplugins.ttpcore.enums.ConsentType;
import com.privotec.ttplugins.ttpcore.enums.JurisdictionType;
import com.privotec.ttplugins.ttpcore.interfaces.Analytics;
import com.privotec.ttplugins.ttprivacysettings.audience.TTPAudience;
import com.privotec.ttplugins.ttprivacysettings.consent.ConsentFormType;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPConsentJurisdictionCCPA;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPConsentJurisdictionGDPR;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPConsentState;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPGDPRExplicitConsentWebViewForm;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPPrivacySettingsDelegate;

public interface ITTPConsentProvider {
    /**
     * May finish asynchronously; check isProviderReady before relying on the result.
     */
    void manageConsent();
    boolean isPrivacyWebViewDisplayed();
    void showPrivacySettings(String serverPrivacySettingsUrl, TTPPrivacySettingsDelegate privacySettingsDelegate);
    void showConsentForm(TTPPrivacySettingsDelegate privacySettingsDelegate, ConsentFormType consentFormType, TTPGDPRExplicitConsentWebViewForm explicitConsentWebViewForm);
    /**
     * Writes the consent to store into consentStateFromProvider rather than returning it.
     */
    void handleServerResponse(TTPConsentState consentStateFromProvider, ConsentType consentFromServer, JurisdictionType jurisdiction);
    boolean hasUserGrantedConsentToPersonalData();
    boolean hasUserConsentedToPersonalizedAds();
    void setAdditionalServices(Analytics analytics, TTPAudience audience);
    /**
     * Must be called before any privacy form is shown, since the shown implementations dereference
     * both providers then.
     */
    void setJurisdictionProviders(TTPConsentJurisdictionGDPR consentJurisdictionGDPR, TTPConsentJurisdictionCCPA consentJurisdictionCCPA);
    boolean isProviderReady();
}
