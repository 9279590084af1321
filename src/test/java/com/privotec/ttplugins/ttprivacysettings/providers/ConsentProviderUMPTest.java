/*
 * Robolectric tests of ConsentProviderUMP against the UMP stubs. They cover when the provider
 * becomes ready and how often its ready callback fires, and waiting while the audience age is
 * unknown. They also cover which privacy page loads per jurisdiction, the UMP form opened from
 * that page and answered through its dialog, and the no-internet dialog. Finally they check how
 * the saved "IABTCF_PurposeConsents" string overrides the server's consent under GDPR. Answers and
 * saved strings are set by hand, so each test controls exactly what the provider reads.
 */
package com.privotec.ttplugins.ttprivacysettings.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.privotec.ttplugins.ttpcore.enums.AudienceMode;
import com.privotec.ttplugins.ttpcore.enums.ConsentType;
import com.privotec.ttplugins.ttpcore.enums.JurisdictionType;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPConsentState;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ConsentProviderUMPTest extends ConsentProviderTestBase {
    /**
     * Counts ready-callback calls across every provider made in one test.
     */
    private int mReadyCalls;

    private ConsentProviderUMP createProvider(AudienceMode audienceMode) {
        // The lambda is the provider's ready callback.
        return wire(new ConsentProviderUMP(mAppInfo, mConsentState, "google", () -> mReadyCalls++), audienceMode);
    }

    private void storePurposeConsents(String purposeConsents) {
        // commit writes before returning, so the next server response or check reads the new
        // string.
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putString("IABTCF_PurposeConsents", purposeConsents).commit();
    }

    /**
     * Returns the consent the provider leaves in a fresh state, that is, the server's value after
     * any override.
     */
    private ConsentType serverResponse(ConsentProviderUMP provider, ConsentType consentFromServer, JurisdictionType jurisdiction) {
        TTPConsentState serverConsentState = new TTPConsentState();
        provider.handleServerResponse(serverConsentState, consentFromServer, jurisdiction);
        return serverConsentState.getConsentType();
    }

    private void answerUMPForm(int button) {
        // Clicks a button on the newest dialog. Idling the main looper then runs posted work, so
        // the answer's effects land before the assertions.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void manageConsentMakesProviderReadyOnceOnlineAndOffline() {
        ConsentProviderUMP online = createProvider(AudienceMode.NON_CHILDREN);
        online.manageConsent();
        // A second manageConsent on a ready provider does not fire the callback again.
        online.manageConsent();
        assertTrue(online.isProviderReady());
        assertEquals(1, mReadyCalls);

        goOffline();
        ConsentProviderUMP offline = createProvider(AudienceMode.CHILDREN);
        // Offline and with a children audience, the provider still becomes ready, bringing the
        // count to 2.
        offline.manageConsent();
        assertTrue(offline.isProviderReady());
        assertEquals(2, mReadyCalls);
    }

    @Test
    public void manageConsentWaitsForAudienceAge() {
        ConsentProviderUMP provider = createProvider(AudienceMode.MIXED_UNKNOWN);
        provider.manageConsent();

        // With MIXED_UNKNOWN the provider stays unready and the callback never fires.
        assertFalse(provider.isProviderReady());
        assertEquals(0, mReadyCalls);
        // Server PA under GDPR comes back as NPA while the age is unknown.
        assertEquals(ConsentType.NPA, serverResponse(provider, ConsentType.PA, JurisdictionType.GDPR));
    }

    @Test
    public void privacySettingsFormUsesTCFPageUnderGDPRAndServerUrlOutside() {
        ConsentProviderUMP provider = createProvider(AudienceMode.NON_CHILDREN);
        mConsentState.setConsent(ConsentType.PA, JurisdictionType.CCPA);
        provider.showPrivacySettings(SERVER_URL, mDelegate);
        // Under CCPA the server URL is used, with PA in the query.
        assertTrue(loadedUrl().startsWith(SERVER_URL + "?consentType=PA"));
        provider.onBackPressed();

        mConsentState.setConsent(ConsentType.NPA, JurisdictionType.GDPR);
        provider.showPrivacySettings(SERVER_URL, mDelegate);
        // Under GDPR the bundled TCF page loads, even though a server URL is given.
        assertTrue(loadedUrl().startsWith("file:///android_asset/privacyFormTCF/index.html?consentType=NPA"));
        pressInPage("close");
        assertFalse(provider.isPrivacyWebViewDisplayed());
        // The back press and the page's close each tell the delegate once.
        assertEquals(List.of("closed", "closed"), mDelegateCalls);
    }

    @Test
    public void showUMPInPrivacySettingsSetsUsersAnswerAsConsent() {
        ConsentProviderUMP provider = createProvider(AudienceMode.NON_CHILDREN);
        mConsentState.setConsent(ConsentType.UNKNOWN, JurisdictionType.GDPR);
        provider.manageConsent();
        // No purpose string is saved yet, so under GDPR the server's PA comes back UNKNOWN.
        assertEquals(ConsentType.UNKNOWN, serverResponse(provider, ConsentType.PA, JurisdictionType.GDPR));

        mConsentState.setConsent(ConsentType.NPA, JurisdictionType.GDPR);
        provider.showPrivacySettings(null, mDelegate);
        // The page's "showUMP" action opens the UMP form, a dialog in the stub.
        pressInPage("showUMP");
        // Consent saves eleven "1"s; the provider then sets PA and logs "ttpUmpConsentForm".
        answerUMPForm(DialogInterface.BUTTON_POSITIVE);

        assertEquals(ConsentType.PA, mConsentState.getConsentType());
        assertEquals(List.of("ttpUmpConsentForm"), mAnalyticsEvents);
        assertTrue(provider.hasUserConsentedToPersonalizedAds());
        // The saved full consent now overrides the server's NPA with PA.
        assertEquals(ConsentType.PA, serverResponse(provider, ConsentType.NPA, JurisdictionType.GDPR));

        // The form was loaded again: the app can show it next time.
        provider.showConsentForm(mDelegate, null, null);
        // Declining saves eleven "0"s, which gives NPA and logs a second event.
        answerUMPForm(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ConsentType.NPA, mConsentState.getConsentType());
        assertFalse(provider.hasUserGrantedConsentToPersonalData());
        assertEquals(2, mAnalyticsEvents.size());
    }

    @Test
    public void showUMPOfflineShowsNoInternetDialog() {
        ConsentProviderUMP provider = createProvider(AudienceMode.NON_CHILDREN);
        provider.manageConsent();
        mConsentState.setConsent(ConsentType.PA, JurisdictionType.GDPR);
        provider.showPrivacySettings(null, mDelegate);
        // The network drops after the page is open, so only showUMP sees the device as offline.
        goOffline();

        pressInPage("showUMP");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet Connection", shadowOf(dialog).getTitle().toString());
        // No UMP form is shown offline, so no event is logged.
        assertTrue(mAnalyticsEvents.isEmpty());
    }

    @Test
    public void storedPurposesReadAsDeclinePartialOrAccept() {
        ConsentProviderUMP provider = createProvider(AudienceMode.NON_CHILDREN);
        provider.manageConsent();
        // Right after manageConsent, with no purpose string saved, both checks still report true.
        assertTrue(provider.hasUserGrantedConsentToPersonalData());
        assertTrue(provider.hasUserConsentedToPersonalizedAds());

        // Eleven "0"s give NPA over the server's PA.
        storePurposeConsents("00000000000");
        assertEquals(ConsentType.NPA, serverResponse(provider, ConsentType.PA, JurisdictionType.GDPR));
        // One declined purpose, the eleventh, is enough to give NPA.
        storePurposeConsents("11111111110");
        assertEquals(ConsentType.NPA, serverResponse(provider, ConsentType.PA, JurisdictionType.GDPR));
        // Only ten "1"s also give NPA: fewer than eleven flags do not count as full consent.
        storePurposeConsents("1111111111");
        assertEquals(ConsentType.NPA, serverResponse(provider, ConsentType.PA, JurisdictionType.GDPR));
        // Eleven "1"s give PA even when the server sends NPA.
        storePurposeConsents("11111111111");
        assertEquals(ConsentType.PA, serverResponse(provider, ConsentType.NPA, JurisdictionType.GDPR));

        // Outside GDPR, and NE under it, the server's consent stands.
        assertEquals(ConsentType.NPA, serverResponse(provider, ConsentType.NPA, JurisdictionType.CCPA));
        assertEquals(ConsentType.NE, serverResponse(provider, ConsentType.NE, JurisdictionType.GDPR));

        // "0" in the third and seventh places makes both checks false.
        storePurposeConsents("11011101111");
        assertFalse(provider.hasUserConsentedToPersonalizedAds());
        assertFalse(provider.hasUserGrantedConsentToPersonalData());
        // "111" passes both checks, so unlike the server-response override they accept a string
        // shorter than eleven.
        storePurposeConsents("111");
        assertTrue(provider.hasUserConsentedToPersonalizedAds());
        assertTrue(provider.hasUserGrantedConsentToPersonalData());
    }
}
