/*
 * Holds the fixed plugin version string that callers read through a static getter.
 */
package com.privotec.ttplugins.ttpcore;

public class TTPServiceManager {
    private static final String TTP_VERSION = "1.0.0";

    public static String getTTPVersion() {
        return TTP_VERSION;
    }
}
