/*
 * Returns the asset manager of a given context, for reading files bundled with the app.
 */
package com.privotec.ttplugins.ttpcore.common;

import android.content.Context;
import android.content.res.AssetManager;

public class TTPFileUtils {
    public static AssetManager getAssetManager(Context context) {
        return context.getAssets();
    }
}
