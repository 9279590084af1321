/*
 * Audience categories; TTPAudience counts CHILDREN and MIXED_CHILDREN as under age.
 */
package com.privotec.ttplugins.ttpcore.enums;

public enum AudienceMode {
    CHILDREN,
    NON_CHILDREN,
    MIXED_CHILDREN,
    MIXED_NON_CHILDREN,
    MIXED_UNKNOWN
}
