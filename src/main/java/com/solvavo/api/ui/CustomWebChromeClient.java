/*
 * Runs the Cordova web widget's browser-chrome events. It shows a large spinner while video loads
 * and grants each database quota request its estimated size. It asks the user about geolocation in
 * a dialog, and GeolocationDialogListener sends the answer back to the WebView. When
 * web.fullHeight is set, it shows a custom view in a black full-screen container on the window's
 * decor view. While that view is up, HideCustomViewFunction is registered as the activity's
 * overlay-dismiss function, so dismissing the overlay runs onHideCustomView. Shared state lives on
 * the KonyCordovaWeb fields customView, customViewContainer and customViewCallback.
 */
package com.solvavo.api.ui;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewEngine;

final class CustomWebChromeClient extends SystemWebChromeClient {
    private KonyCordovaWeb web;
    /**
     * The geolocation prompt currently shown, kept so onGeolocationPermissionsHidePrompt can
     * cancel it; null when there is none.
     */
    private AlertDialog locationDialog = null;
    /**
     * Created once per client and set as the activity's overlay-dismiss function while a
     * full-height custom view is showing.
     */
    private Function hideCustomViewFunction;

    public CustomWebChromeClient(KonyCordovaWeb web, SystemWebViewEngine engine) {
        super(engine);
        this.hideCustomViewFunction = new HideCustomViewFunction(this);
        this.web = web;
    }

    @Override
    public final View getVideoLoadingProgressView() {
        // The indeterminate large spinner is built only on the first call and kept on
        // web.customView, so every later call returns that same view.
        if (this.web.customView == null) {
            this.web.customView = new ProgressBar(this.web.context, null, android.R.attr.progressBarStyleLarge);
            ((ProgressBar) this.web.customView).setIndeterminate(true);
            this.web.customView.setVisibility(View.VISIBLE);
        }
        return this.web.customView;
    }

    @Override
    public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
        // Grants a quota equal to the estimated database size, after the superclass has seen the
        // request.
        quotaUpdater.updateQuota(estimatedDatabaseSize);
    }

    @Override
    public final void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
        if (this.locationDialog != null) {
            // cancel runs the dialog's cancel listener, so a hidden prompt answers the WebView
            // with location denied and not remembered.
            this.locationDialog.cancel();
            this.locationDialog = null;
        }
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        // Without an activity context no dialog is built, and the callback is not answered here.
        if (KonyMain.getActivityContext() != null) {
            // One listener serves both buttons, the cancel path and the checkbox, so the checkbox
            // state is already known when a button is pressed.
            GeolocationDialogListener listener = new GeolocationDialogListener(this, origin, callback);
            AlertDialog.Builder builder = new AlertDialog.Builder(KonyMain.getActivityContext());
            builder.setTitle("Location");
            LinearLayout layout = null;
            if (KonyMain.getActivityContext() != null) {
                layout = new LinearLayout(KonyMain.getActivityContext());
                // -2 is WRAP_CONTENT, for both width and height.
                android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(-2, -2);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(layoutParams);
                TextView textView = new TextView(this.web.context);
                textView.setText(origin + " wants to know your location");
                CheckBox checkBox = new CheckBox(KonyMain.getActivityContext());
                checkBox.setText(" Remember Preference");
                checkBox.setOnCheckedChangeListener(listener);
                layout.addView(textView);
                layout.addView(checkBox);
            }
            builder.setView(layout);
            builder.setPositiveButton("Show Location", listener);
            builder.setNegativeButton("Decline", listener);
            builder.setOnCancelListener(listener);
            this.locationDialog = builder.create();
            this.locationDialog.show();
        }
    }

    @Override
    public final void onHideCustomView() {
        // The overlay-dismiss function is cleared first, so dismissing the overlay no longer calls
        // back into this client.
        if (KonyMain.getActivityContext() != null) {
            KonyMain.getActivityContext().setOverlayDismissFunction(null);
        }
        // A callback is stored only after the full-height path has shown a view. In that case the
        // container leaves the decor view, the WebView is told the view is hidden, and both
        // references are cleared, so a second call skips this block.
        if (this.web.customViewCallback != null) {
            ((FrameLayout) KonyMain.getActContext().getWindow().getDecorView()).removeView(this.web.customViewContainer);
            this.web.customViewCallback.onCustomViewHidden();
            this.web.customViewCallback = null;
            this.web.customViewContainer = null;
        }
        super.onHideCustomView();
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        // The widget's cleanup listener sees each progress value before the superclass does.
        if (this.web.cleanupListener != null) {
            this.web.cleanupListener.onProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Without fullHeight the Cordova superclass handles the custom view unchanged.
        if (!this.web.fullHeight) {
            super.onShowCustomView(view, callback);
        } else if (view != null && KonyMain.getActivityContext() != null) {
            // A custom view that is already showing is told it is hidden before it is replaced.
            // Its container is removed from the decor view first.
            if (this.web.customViewCallback != null) {
                ((FrameLayout) KonyMain.getActContext().getWindow().getDecorView()).removeView(this.web.customViewContainer);
                this.web.customViewCallback.onCustomViewHidden();
            }
            KonyMain.getActivityContext().setOverlayDismissFunction(this.hideCustomViewFunction);
            this.web.customViewContainer = new FrameLayout(this.web.context);
            this.web.customViewContainer.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            // -16777216 is 0xFF000000, opaque black, as the container background.
            this.web.customViewContainer.setBackgroundColor(-16777216);
            // Clickable, so touches on the container are consumed instead of reaching the views
            // underneath it.
            this.web.customViewContainer.setClickable(true);
            this.web.customViewContainer.addView(view);
            this.web.customViewCallback = callback;
            // The container is as tall as the display in pixels and as wide as its parent.
            int height = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;
            android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(-1, height);
            ((FrameLayout) KonyMain.getActContext().getWindow().getDecorView()).addView(this.web.customViewContainer, layoutParams);
        }
    }
}
