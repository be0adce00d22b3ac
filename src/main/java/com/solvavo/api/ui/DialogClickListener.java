/*
 * Handles clicks on both dialog icons: only the next icon, and only when a callout listener is
 * set, reports the selected marker; every click then dismisses the dialog.
 */
package com.solvavo.api.ui;

import android.view.View;

final class DialogClickListener implements View.OnClickListener {
    private MarkerInfoDialog dialog;

    DialogClickListener(MarkerInfoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (v == dialog.nextButton && dialog.owner.calloutClickListener != null) {
            dialog.owner.calloutClickListener.onCalloutClick(dialog.owner.selectedMarker);
        }
        dialog.dismiss();
    }
}
