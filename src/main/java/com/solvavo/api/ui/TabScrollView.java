/*
 * Horizontal scroller for the icon strip. On SDK 25 and above it ignores child focus requests that
 * carry no focused view, while older versions pass every request on.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.solvavo.android.KonyMain;

final class TabScrollView extends HorizontalScrollView {

    public TabScrollView(final TabPagerView owner, final Context context) {
        super(context);
    }

    @Override
    final public void requestChildFocus(View child, View focused) {
        if (KonyMain.mSDKVersion < 25 || focused != null) {
            super.requestChildFocus(child, focused);
        }
    }
}
