/*
 * Base listener whose onBackPressed reports the press as not handled unless a subclass overrides
 * it.
 */
package com.privotec.ttplugins.ttpcore.interfaces.delegates;

public abstract class AppLifeCycleOptionalListener {
    public boolean onBackPressed() {
        return false;
    }
}
