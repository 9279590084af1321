/*
 * The two jurisdictions a consent state records; null there means none.
 */
package com.privotec.ttplugins.ttpcore.enums;

public enum JurisdictionType {
    GDPR,
    CCPA
}
