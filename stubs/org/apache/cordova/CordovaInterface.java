/*
 * Stand-in for Cordova's CordovaInterface (the plugin host's view of the activity), with the one
 * member the app's code needs: the activity the web view belongs to.
 */
package org.apache.cordova;

import android.app.Activity;

public interface CordovaInterface {
    Activity getActivity();
}
