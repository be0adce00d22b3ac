/*
 * Stand-in for Cordova's CordovaInterfaceImpl: holds the activity and hands an activity result to
 * the web view it was initialised with.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

public class CordovaInterfaceImpl implements CordovaInterface {
    private final Activity activity;
    CordovaWebView webView;

    public CordovaInterfaceImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    /** Gives the result to the web view's engine; false when no web view was initialised with this interface. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (webView == null) {
            return false;
        }
        // Cordova passes this to the waiting plugin instead.
        webView.onActivityResult(requestCode, resultCode, intent);
        return true;
    }
}
