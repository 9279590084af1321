/*
 * Two static checks: whether a path opens in the app's assets, and whether the device has a
 * connected active network.
 */
package com.privotec.ttplugins.ttpcore.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;

public class TTPUtils {
    public static boolean fileExistsInAssets(String path, AssetManager assetManager) {
        // Opening the asset is the existence test. Try-with-resources closes the stream at once,
        // and any IOException counts as absent.
        try (InputStream ignored = assetManager.open(path)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline, as does one that is not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
