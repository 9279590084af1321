/*
 * Consent values; UNKNOWN is the default before anything is set or stored.
 */
package com.privotec.ttplugins.ttpcore.enums;

public enum ConsentType {
    PA,
    NPA,
    UA,
    NE,
    UNKNOWN
}
