/*
 * Callback through which a consent provider signals it has finished preparing.
 */
package com.privotec.ttplugins.ttprivacysettings.providers;

public interface ConsentProviderCallback {
    void consentProviderIsReady();
}
