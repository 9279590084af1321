/*
 * Kinds of consent form a provider reports to its delegate.
 */
package com.privotec.ttplugins.ttprivacysettings.consent;

public enum ConsentFormType {
    NONE,
    GDPR_EXPLICIT_CONSENT
}
