/*
 * Robolectric tests of ConsentProviderTTP built on the shared base. Each test makes a provider
 * with a non-children audience and the jurisdiction actions, sets the cached consent, opens a
 * form, and drives it as the page or the user would, through the JavaScript interface or a back
 * press. The tests check the URL loaded, the consent held and saved, the listener's record,
 * delegate calls and analytics events. The boolean given to createProvider decides whether the
 * provider shows the GDPR explicit popup itself or leaves it to the app.
 */
package com.privotec.ttplugins.ttprivacysettings.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privotec.ttplugins.ttpcore.enums.AudienceMode;
import com.privotec.ttplugins.ttpcore.enums.ConsentType;
import com.privotec.ttplugins.ttpcore.enums.JurisdictionType;
import com.privotec.ttplugins.ttprivacysettings.consent.ConsentFormType;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPCachedListenableConsentState;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPConsentState;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPGDPRExplicitConsentWebViewForm;

import java.util.List;

import org.junit.Test;

public class ConsentProviderTTPTest extends ConsentProviderTestBase {
    private ConsentProviderTTP createProvider(boolean usePSDKGDPRPopups) {
        // The store "google" passed here shows up in the privacy form URLs checked below.
        return wire(new ConsentProviderTTP(mAppInfo, mConsentState, "google", usePSDKGDPRPopups), AudienceMode.NON_CHILDREN);
    }

    private TTPGDPRExplicitConsentWebViewForm createExplicitConsentForm() {
        return new TTPGDPRExplicitConsentWebViewForm(SERVER_URL, "google", mConsentJurisdictionGDPR);
    }

    @Test
    public void privacySettingsFormChangesCachedConsentAndClosesFromPage() {
        ConsentProviderTTP provider = createProvider(false);
        // With no form open, a back press is not consumed.
        assertFalse(provider.onBackPressed());
        mConsentState.setConsent(ConsentType.PA, JurisdictionType.GDPR);

        provider.showPrivacySettings(null, mDelegate);

        assertTrue(provider.isPrivacyWebViewDisplayed());
        // A null server URL loads the bundled asset page. Its query is built from the current PA
        // consent, the store "google" and a ttPluginsVersion of 1.0.0, the value TTPServiceManager
        // returns.
        assertEquals("file:///android_asset/privacyForm/index.html?consentType=PA&store=google&ttPluginsVersion=1.0.0", loadedUrl());
        pressInPage("nonPersonalizedAds");
        assertEquals(ConsentType.NPA, mConsentState.getConsentType());
        // The listener's last entry is "NPA:GDPR": the consent changed while
        // setUserExplicitConsent kept the GDPR jurisdiction.
        assertEquals("NPA:GDPR", mConsentChanges.get(mConsentChanges.size() - 1));
        // A fresh instance over the same activity reloads the preferences, proving the choice was
        // saved and not only held in memory.
        TTPCachedListenableConsentState readBack = new TTPCachedListenableConsentState(mActivity, (consentType, jurisdictionType) -> { });
        assertEquals(ConsentType.NPA, readBack.getConsentType());
        assertEquals(JurisdictionType.GDPR, readBack.getJurisdictionType());

        // "close" is mapped by TTPFormWebView itself, so this removes the view and tells the
        // delegate exactly once.
        pressInPage("close");
        assertNull(formWebView());
        assertFalse(provider.isPrivacyWebViewDisplayed());
        assertEquals(List.of("closed"), mDelegateCalls);
    }

    @Test
    public void backPressClosesFormAfterCCPAChoice() {
        ConsentProviderTTP provider = createProvider(false);
        mConsentState.setConsent(ConsentType.PA, JurisdictionType.CCPA);
        provider.showPrivacySettings(null, mDelegate);

        // doNotSell sets NPA and leaves the CCPA jurisdiction in place.
        pressInPage("doNotSell");
        assertEquals(ConsentType.NPA, mConsentState.getConsentType());
        assertEquals(JurisdictionType.CCPA, mConsentState.getJurisdictionType());

        // With the form open, a back press closes it and reports it handled. A second press finds
        // nothing open and returns false.
        assertTrue(provider.onBackPressed());
        assertNull(formWebView());
        assertFalse(provider.isPrivacyWebViewDisplayed());
        assertEquals(List.of("closed"), mDelegateCalls);
        assertFalse(provider.onBackPressed());
    }

    @Test
    public void noPrivacySettingsFormWithoutPAOrNPA() {
        ConsentProviderTTP provider = createProvider(false);
        mConsentState.setConsent(ConsentType.UNKNOWN, JurisdictionType.GDPR);

        // With UNKNOWN consent no settings form opens, even though a server URL is given.
        provider.showPrivacySettings(SERVER_URL, mDelegate);

        assertNull(formWebView());
        assertFalse(provider.isPrivacyWebViewDisplayed());
    }

    @Test
    public void serverUrlOnlyWhenOnline() {
        ConsentProviderTTP provider = createProvider(false);
        mConsentState.setConsent(ConsentType.NPA, JurisdictionType.GDPR);

        provider.showPrivacySettings(SERVER_URL, mDelegate);
        // Online, the server URL is used with the consent and store appended as a query.
        assertTrue(loadedUrl().startsWith(SERVER_URL + "?consentType=NPA&store=google"));
        // This closes the first form so the next show can open a new one.
        provider.onBackPressed();

        goOffline();
        provider.showPrivacySettings(SERVER_URL, mDelegate);
        // Offline, the same call falls back to the bundled asset page, still carrying NPA.
        assertTrue(loadedUrl().startsWith("file:///android_asset/privacyForm/index.html?consentType=NPA"));
    }

    @Test
    public void explicitConsentPopupSetsConsentAndTellsDelegate() {
        ConsentProviderTTP provider = createProvider(true);
        mConsentState.setConsent(ConsentType.UNKNOWN, JurisdictionType.GDPR);
        TTPGDPRExplicitConsentWebViewForm explicitConsentForm = createExplicitConsentForm();

        // With the provider's own popups on, the explicit form loads the server URL as given, with
        // no query. The delegate hears NONE, and the analytics event is recorded by name.
        provider.showConsentForm(mDelegate, ConsentFormType.GDPR_EXPLICIT_CONSENT, explicitConsentForm);

        assertEquals(SERVER_URL, loadedUrl());
        assertEquals(List.of("ready:NONE"), mDelegateCalls);
        assertEquals(List.of("ttpGDPRExplicitConsentForm"), mAnalyticsEvents);
        pressInPage("personalizedAds");
        assertEquals(ConsentType.PA, mConsentState.getConsentType());

        // Already open: nothing more is shown or told.
        provider.showConsentForm(mDelegate, ConsentFormType.GDPR_EXPLICIT_CONSENT, explicitConsentForm);
        // The explicit form's displayed flag is still set, so show returns false and nothing is
        // logged or reported.
        assertEquals(List.of("ready:NONE"), mDelegateCalls);
        pressInPage("close");
        assertNull(formWebView());
    }

    @Test
    public void explicitConsentPopupNotShownOffline() {
        ConsentProviderTTP provider = createProvider(true);
        goOffline();

        // Offline, the explicit form's show returns false, so the delegate hears nothing and no
        // event is logged.
        provider.showConsentForm(mDelegate, ConsentFormType.GDPR_EXPLICIT_CONSENT, createExplicitConsentForm());

        assertNull(formWebView());
        assertTrue(mDelegateCalls.isEmpty());
        assertTrue(mAnalyticsEvents.isEmpty());
    }

    @Test
    public void withoutPluginPopupsDelegateHearsFormType() {
        ConsentProviderTTP provider = createProvider(false);

        // With the provider's popups off, no view opens and the delegate is told the form type to
        // show instead.
        provider.showConsentForm(mDelegate, ConsentFormType.GDPR_EXPLICIT_CONSENT, createExplicitConsentForm());

        assertNull(formWebView());
        assertEquals(List.of("ready:GDPR_EXPLICIT_CONSENT"), mDelegateCalls);
    }

    @Test
    public void serverResponsePassesOnAndProviderIsReady() {
        ConsentProviderTTP provider = createProvider(false);
        provider.manageConsent();
        assertTrue(provider.isProviderReady());

        TTPConsentState serverConsentState = new TTPConsentState();
        // The TTP provider copies the server's consent and jurisdiction into the given state
        // unchanged: NE with CCPA here.
        provider.handleServerResponse(serverConsentState, ConsentType.NE, JurisdictionType.CCPA);

        assertEquals(ConsentType.NE, serverConsentState.getConsentType());
        assertEquals(JurisdictionType.CCPA, serverConsentState.getJurisdictionType());
    }
}
