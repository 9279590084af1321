/*
 * Puts a full-screen WebView over an activity and lets the loaded page run named Java actions.
 * Actions are kept in a name-to-action map, and the constructor always maps "close" to
 * closeWebView, so every form can close itself. start builds the view, enables JavaScript, exposes
 * this object to the page, adds the view to the activity's content and loads the URL. When the
 * page calls performAction, the mapped action runs on the UI thread. Closing removes and destroys
 * the view and then tells the delegate.
 */
package com.privotec.ttplugins.ttpcore.common;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class TTPFormWebView {
    private static final String TAG = TTPFormWebView.class.getSimpleName();

    // The page calls TTPFormWebView.performAction(actionName, data).
    public static final String JAVASCRIPT_INTERFACE_NAME = "TTPFormWebView";
    private static final String CLOSE_ACTION_NAME = "close";

    public interface Delegate {
        void onClose(@Nullable Object object);
    }

    public interface Action {
        void perform(String data);
    }

    public static class TTPFormAction {
        public final String actionName;
        public final Action action;

        public TTPFormAction(String actionName, Action action) {
            this.actionName = actionName;
            this.action = action;
        }
    }

    private final String mStore;
    private final Map<String, Action> mActions = new HashMap<>();
    private Delegate mDelegate;
    private Activity mActivity;
    private WebView mWebView;

    public TTPFormWebView(String store) {
        mStore = store;
        // Through this method reference the page's data string becomes the object handed to the
        // delegate's onClose.
        mapAction(CLOSE_ACTION_NAME, this::closeWebView);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void mapAction(String actionName, Action action) {
        // HashMap.put replaces an earlier action of the same name, so a caller can override even
        // the built-in close.
        mActions.put(actionName, action);
    }

    public void start(String url, Activity activity) {
        Log.d(TAG, "start::store=" + mStore + " url=" + url);
        mActivity = activity;
        mWebView = new WebView(activity);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // This must come before loadUrl, because Android exposes an added interface only to pages
        // loaded after the call.
        mWebView.addJavascriptInterface(this, JAVASCRIPT_INTERFACE_NAME);
        activity.addContentView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWebView.loadUrl(url);
    }

    @JavascriptInterface
    public void performAction(String actionName, String data) {
        Log.d(TAG, "performAction::" + actionName);
        Action action = mActions.get(actionName);
        // An unmapped name is logged and ignored, and nothing reaches the page.
        if (action == null) {
            Log.e(TAG, "performAction: no action mapped for " + actionName);
            return;
        }
        // JavaScript interface calls arrive on a WebView thread, and actions such as close touch
        // views, so they are posted to the UI thread.
        mActivity.runOnUiThread(() -> action.perform(data));
    }

    /**
     * Needs start to have run and a delegate to have been set. The view is detached before
     * destroy, and the delegate hears last.
     */
    public void closeWebView(@Nullable Object object) {
        Log.d(TAG, "closeWebView::");
        ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        mWebView.destroy();
        mDelegate.onClose(object);
    }
}
