/*
 * In-memory consent type and optional jurisdiction, starting at UNKNOWN and null. setConsent
 * replaces both together, so passing null clears the jurisdiction. The fields are package-private,
 * so the cached subclass loads them directly.
 */
package com.privotec.ttplugins.ttprivacysettings.consent;

import com.privotec.ttplugins.ttpcore.enums.ConsentType;
import com.privotec.ttplugins.ttpcore.enums.JurisdictionType;

import javax.annotation.Nullable;

public class TTPConsentState {
    ConsentType mConsentType = ConsentType.UNKNOWN;
    @Nullable JurisdictionType mJurisdictionType;

    public void setConsent(ConsentType consentType, @Nullable JurisdictionType jurisdictionType) {
        mConsentType = consentType;
        mJurisdictionType = jurisdictionType;
    }

    public ConsentType getConsentType() {
        return mConsentType;
    }

    @Nullable
    public JurisdictionType getJurisdictionType() {
        return mJurisdictionType;
    }
}
