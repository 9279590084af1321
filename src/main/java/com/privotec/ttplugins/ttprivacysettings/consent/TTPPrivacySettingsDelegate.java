/*
 * Callbacks through which a consent provider reports a form type and a closed privacy settings
 * popup.
 */
package com.privotec.ttplugins.ttprivacysettings.consent;

public interface TTPPrivacySettingsDelegate {
    void onRemoteConsentModeReady(ConsentFormType consentFormType);
    void onPrivacySettingsPopUpClosed();
}
