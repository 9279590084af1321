/*
 * Holds the host Activity so plugin code can pass it around as one object; the reference is set
 * once and never changed.
 */
package com.privotec.ttplugins.ttpcore.common;

import android.app.Activity;

public class TTPAppInfo {
    private final Activity mActivity;

    public TTPAppInfo(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }
}
