/*
 * Backs consent with Google's User Messaging Platform on top of the shared web-form base, using
 * the TCF form. manageConsent requests a consent info update and, when a form is available, loads
 * it on the UI thread; each success or failure path ends in manageConsentPostProcess, which marks
 * the provider ready and notifies the callback once. Showing the UMP form pauses popups, and on
 * dismissal the stored IABTCF_PurposeConsents string is classified, logged to analytics, mapped to
 * a ConsentType and saved as explicit consent before the form is reloaded. Server responses and
 * the two consent queries are answered from the UMP status and that same string.
 */
package com.privotec.ttplugins.ttprivacysettings.providers;

import android.app.AlertDialog;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo;
import com.privotec.ttplugins.ttpcore.common.TTPFormWebView;
import com.privotec.ttplugins.ttpcore.enums.AudienceMode;
import com.privotec.ttplugins.ttpcore.enums.ConsentType;
import com.privotec.ttplugins.ttpcore.enums.JurisdictionType;
import com.privotec.ttplugins.ttpcore.interfaces.PopupNotifier;
import com.privotec.ttplugins.ttprivacysettings.consent.ConsentFormType;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPCachedListenableConsentState;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPConsentState;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPGDPRExplicitConsentWebViewForm;
import com.privotec.ttplugins.ttprivacysettings.consent.TTPPrivacySettingsDelegate;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsentProviderUMP extends ConsentProviderTTPWebForm {
    private static final String TAG = ConsentProviderUMP.class.getSimpleName();

    /**
     * Told once, when the provider first becomes ready.
     */
    private final ConsentProviderCallback mCallback;
    /**
     * Null until manageConsent passes its checks; several methods treat null as no UMP data yet.
     */
    private ConsentInformation mConsentInformation;
    /**
     * Set only after a successful load; null means the UMP form cannot be shown yet.
     */
    private ConsentForm mConsentForm;

    /**
     * Only ever set to true, by manageConsentPostProcess; once true, later manageConsent calls
     * return early.
     */
    private boolean mProviderReady;

    /**
     * Ordinals are sent as the analytics consent value (DECLINE 0, ACCEPT 1, PARTIAL 2, UNKNOWN
     * 3), so reordering changes logged data.
     */
    enum TTPUMPConsentState
    {
        DECLINE,
        ACCEPT,
        PARTIAL,
        UNKNOWN
    }

    public ConsentProviderUMP(TTPAppInfo appInfo, TTPCachedListenableConsentState consentState, String store, ConsentProviderCallback callback) {
        super(appInfo, consentState, store, true);
        mCallback = callback;
    }

    private boolean shouldSendConsentRequest() {

        // mAudience must have been set through setAdditionalServices; while the audience age is
        // unknown the request is held back and the provider stays not ready.
        if (mAudience.getAudienceMode() == AudienceMode.MIXED_UNKNOWN) {
            Log.v(TAG, "shouldSendConsentRequest:not calling consent since we are mixed mode and age was not set yet.");
            return false;
        }

        return true;
    }

    @Override
    public boolean isPrivacyWebViewDisplayed() {
        return super.isPrivacyWebViewDisplayed();
    }

    @Override
    public void manageConsent() {

        Log.d(TAG, "manageConsent::");

        if (!shouldSendConsentRequest()) {
            Log.d(TAG, "manageConsent::not shouldSendConsentRequest");
            return;
        }

        if (mProviderReady) {
            Log.d(TAG, "manageConsent::consent is ready");
            return;
        }

        // Under-aged audiences are tagged as under the age of consent in the UMP request.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(mAudience.isUnderAged())
                .build();

        mConsentInformation = UserMessagingPlatform.getConsentInformation(mAppInfo.getActivity());
        // Both outcomes lead to manageConsentPostProcess, directly or after loadConsentForm, so
        // the callback fires even if UMP fails.
        mConsentInformation.requestConsentInfoUpdate(
                mAppInfo.getActivity(),
                params,
                () -> {
                    // The consent information state was updated.
                    // You are now ready to check if a form is available.
                    Log.d(TAG, "manageConsent::requestConsentInfoUpdate:onConsentInfoUpdateSuccess:consent="+getConsent());
                    if (mConsentInformation.isConsentFormAvailable()) {
                        loadConsentForm();
                    } else {
                        manageConsentPostProcess();
                    }
                },
                formError -> {
                    // Handle the error.
                    Log.d(TAG, "manageConsent::requestConsentInfoUpdate:onConsentInfoUpdateFailure:"+formError.getMessage());
                    Log.d(TAG, "manageConsent::requestConsentInfoUpdate:onConsentInfoUpdateFailure:consent="+getConsent());
                    manageConsentPostProcess();
                });
    }

    @Override
    public void showPrivacySettings(String serverPrivacySettingsUrl, TTPPrivacySettingsDelegate privacySettingsDelegate) {
        Log.d(TAG, "showPrivacySettings::");

        // Under GDPR the local form is always used and the server URL is ignored; an extra showUMP
        // action opens the UMP form from inside it.
        if (isGdprJurisdiction()) {

            Log.d(TAG, "showPrivacySettings:showConsentForm:");

            showPrivacyFormWebView(null, privacySettingsDelegate, new TTPFormWebView.TTPFormAction("showUMP", s -> {
                Log.d(TAG, "webFormAddActions::showUMP: ");

                // UMP needs the network, so offline a dialog explains this and nothing else
                // happens.
                if (!isNetworkAvailable()) {
                    showNoInternetConnectionDialog();
                    return;
                }

                // If the form has not loaded yet, the action only logs.
                if (mConsentForm != null) {
                    showConsentForm();
                } else {
                    Log.d(TAG, "showPrivacySettings:showConsentForm: consent form is null");
                }
            }));
        } else {
            showPrivacyFormWebView(serverPrivacySettingsUrl, privacySettingsDelegate, null);
        }
    }

    private void showNoInternetConnectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mAppInfo.getActivity());
        builder.setMessage("In order to manage consent please turn on your internet connection.")
                .setTitle("No Internet Connection")
                .setNeutralButton("OK", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private String getConsent() {
        // Readable UMP status used only in logs; "null" means no consent information has been
        // requested yet.
        String result = "null";

        if (mConsentInformation != null) {

            switch (mConsentInformation.getConsentStatus()) {
                case ConsentInformation.ConsentStatus.OBTAINED: {
                    result = "OBTAINED";
                    break;
                }
                case ConsentInformation.ConsentStatus.NOT_REQUIRED: {
                    result = "NOT_REQUIRED";
                    break;
                }
                case ConsentInformation.ConsentStatus.REQUIRED: {
                    result = "REQUIRED";
                    break;
                }
                case ConsentInformation.ConsentStatus.UNKNOWN:
                default: {
                    result = "UNKNOWN";
                    break;
                }
            }
        }

        return result;
    }

    @Nullable
    private String getTCFStringFromSharedPreferences() {
        // Reads IABTCF_PurposeConsents from the default shared preferences; null when the key is
        // absent.
        return PreferenceManager.getDefaultSharedPreferences(mAppInfo.getActivity().getApplicationContext()).getString("IABTCF_PurposeConsents", null);
    }


    private TTPUMPConsentState getConsentState() {

        TTPUMPConsentState consentState;

        String iabTCFPurposeConsents = getTCFStringFromSharedPreferences();

        if (iabTCFPurposeConsents != null)
        {
            Log.d(TAG, "readTCFConsentFlag:IABTCF_PurposeConsents="+iabTCFPurposeConsents + " length = " + iabTCFPurposeConsents.length());

            // No '1' means DECLINE; any '0' or fewer than 11 characters means PARTIAL; otherwise
            // ACCEPT. Example: ten 1s are PARTIAL because of the length, eleven 1s are ACCEPT, and
            // 0000 is DECLINE.
            if (!iabTCFPurposeConsents.contains("1")) {
                consentState =  TTPUMPConsentState.DECLINE;
            } else if (iabTCFPurposeConsents.contains("0") || (iabTCFPurposeConsents.length() < 11)) {
                consentState =  TTPUMPConsentState.PARTIAL;
            } else {
                consentState = TTPUMPConsentState.ACCEPT;
            }
        } else {
            Log.d(TAG, "readTCFConsentFlag:IABTCF_PublisherConsent doesn't exist");
            consentState = TTPUMPConsentState.UNKNOWN;
        }
        return consentState;
    }

    private void sendConsentEvent(TTPUMPConsentState umpConsentState) {
        // Without analytics nothing is logged.
        if (null == mAnalytics) {
            return;
        }

        try {
            JSONObject eventData = new JSONObject();
            // The payload carries the enum ordinal, for example 1 for ACCEPT.
            eventData.put("consent", umpConsentState.ordinal());
            mAnalytics.logEvent(4L, "ttpUmpConsentForm", eventData, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * ACCEPT maps to PA, DECLINE and PARTIAL to NPA, and UNKNOWN to UA for under-aged audiences or
     * to UNKNOWN otherwise.
     */
    private ConsentType getConsentType(TTPUMPConsentState umpConsentState) {
        ConsentType result;

        if (umpConsentState == TTPUMPConsentState.ACCEPT) {
            result = ConsentType.PA;
        } else if (umpConsentState == TTPUMPConsentState.UNKNOWN) {
            if (mAudience.isUnderAged()) {
                result = ConsentType.UA;
            } else {
                result = ConsentType.UNKNOWN;
            }
        } else {
            result = ConsentType.NPA;
        }

        return result;
    }

    private void loadConsentForm() {
        Log.d(TAG, "loadConsentForm:consent="+getConsent());

        // The form is loaded on the UI thread; success and failure both end in
        // manageConsentPostProcess.
        mAppInfo.getActivity().runOnUiThread(() -> UserMessagingPlatform.loadConsentForm(
                        mAppInfo.getActivity(),
                        consentForm -> {
                            Log.d(TAG, "loadConsentForm:onConsentFormLoadSuccess:");
                            // A later successful load, such as the reload after dismissal,
                            // replaces the previous form.
                            mConsentForm = consentForm;
                            manageConsentPostProcess();
                        },
                        formError -> {
                            Log.d(TAG, "loadConsentForm:onConsentFormLoadFailure:"+formError.getMessage());
                            manageConsentPostProcess();
                        }
                ));
    }

    private void manageConsentPostProcess() {
        Log.d(TAG, "manageConsentPostProcess:mConsentDone="+mProviderReady);
        // Makes the ready signal one-shot: reloads after dismissal reach here again but return
        // early.
        if (mProviderReady) {
            return;
        }
        mProviderReady = true;
        mCallback.consentProviderIsReady();
    }

    private void showConsentForm() {

        Log.d(TAG, "showConsentForm:consentUMP="+getConsent());

        //Disable PSDK pop-ups before show the UMP popup.
        if (mPopupNotifier != null) {
            mPopupNotifier.requestPopupAction(PopupNotifier.Action.PAUSE, getClass().getSimpleName());
        }

        // Shows the consent form as specified by the ConsentInformation instance.
        mAppInfo.getActivity().runOnUiThread(()-> mConsentForm.show(
                mAppInfo.getActivity(),
                new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(@Nullable FormError formError) {
                        Log.d(TAG, "showConsentForm:onConsentFormDismissed="+getConsent());

                        if (formError != null) {
                            Log.d(TAG, "showConsentForm:formError="+formError.getMessage());
                        }

                        //Re-enable PSDK pop-ups after the UMP popup is dismissed.
                        if (mPopupNotifier != null) {
                            mPopupNotifier.requestPopupAction(PopupNotifier.Action.RESUME, ConsentProviderUMP.this.getClass().getSimpleName());
                        }

                        // On dismissal, the stored purpose-consent string decides which consent is
                        // saved.
                        TTPUMPConsentState umpConsentState =  getConsentState();

                        sendConsentEvent(umpConsentState);

                        ConsentType consentType = getConsentType(umpConsentState);

                        // UNKNOWN becomes NPA here, so a dismissed form never saves an unknown
                        // consent; UA for an under-aged audience passes through.
                        if (consentType == ConsentType.UNKNOWN) {
                            consentType = ConsentType.NPA;
                        }

                        mConsentState.setUserExplicitConsent(consentType);

                        //prepare for next consent time.
                        loadConsentForm();
                    }
                }));
    }

    @Override
    public boolean isProviderReady() {
        return mProviderReady;
    }

    @Override
    public void showConsentForm(TTPPrivacySettingsDelegate privacySettingsDelegate, ConsentFormType consentFormType, TTPGDPRExplicitConsentWebViewForm explicitConsentWebViewForm) {
        Log.d(TAG, "showConsentForm:: ");

        // The arguments are ignored; the UMP form is shown only if it has loaded, otherwise an
        // error is logged.
        if (mConsentForm != null) {
            showConsentForm();
        } else {
            Log.e(TAG, "forwardToConsentFormIfNeeded::consent form UMP is null");
        }
    }

    @Override
    public void handleServerResponse(TTPConsentState serverConsentState, ConsentType consentFromServer, JurisdictionType jurisdiction) {

        // Only a GDPR response other than NE is replaced with UMP's view; every other response is
        // stored as the server sent it.
        if (jurisdiction == JurisdictionType.GDPR && consentFromServer != ConsentType.NE) {
            if (mConsentInformation != null) {
                // Any status outside the four listed leaves serverConsentState untouched.
                switch (mConsentInformation.getConsentStatus()) {
                    case ConsentInformation.ConsentStatus.REQUIRED:
                    case ConsentInformation.ConsentStatus.UNKNOWN:
                        serverConsentState.setConsent(ConsentType.UNKNOWN, jurisdiction);
                        break;
                    case ConsentInformation.ConsentStatus.NOT_REQUIRED:
                        serverConsentState.setConsent(ConsentType.NE, jurisdiction);
                        break;
                    case ConsentInformation.ConsentStatus.OBTAINED:
                        // Example: an obtained status with eleven 1s in the TCF string stores PA.
                        serverConsentState.setConsent(getConsentType(getConsentState()), jurisdiction);
                        break;
                }
            }  else {
                // Without consent information yet, NPA is stored.
                serverConsentState.setConsent(ConsentType.NPA, jurisdiction);
            }

        } else {
            serverConsentState.setConsent(consentFromServer, jurisdiction);
        }
    }

    @Override
    public boolean hasUserGrantedConsentToPersonalData() {
        String iabTCFPurposeConsents = getTCFStringFromSharedPreferences();

        Log.d(TAG, "hasUserGrantedConsentToPersonalData:"+iabTCFPurposeConsents);

        // True when the string is missing or shorter than 7 characters; otherwise the characters
        // at indexes 0 and 6 must both be '1'. Example: 1111110 gives false.
        return (iabTCFPurposeConsents == null) ||
                (iabTCFPurposeConsents.length() < 7) ||
                ((iabTCFPurposeConsents.charAt(0) == '1') &&
                        (iabTCFPurposeConsents.charAt(6) == '1'));
    }

    @Override
    public boolean hasUserConsentedToPersonalizedAds() {
        String iabTCFPurposeConsents = getTCFStringFromSharedPreferences();

        Log.d(TAG, "hasUserConsentedToPersonalizedAds:"+iabTCFPurposeConsents);

        // Same rule with a 4-character minimum and indexes 2 and 3. Example: 1100 gives false, 111
        // gives true.
        return (iabTCFPurposeConsents == null) ||
                (iabTCFPurposeConsents.length() < 4) ||
                ((iabTCFPurposeConsents.charAt(2) == '1') &&
                        (iabTCFPurposeConsents.charAt(3) == '1'));
    }
}
