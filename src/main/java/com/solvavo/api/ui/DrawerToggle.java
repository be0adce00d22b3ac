/*
 * Action-bar drawer toggle that forwards each drawer callback to its DrawerHost and raises the
 * host's open and close events through EventDispatcher. In animation mode 1 the host view slides
 * along with the drawer. In mode 2 every state change locks the drawer and hides the indicator.
 */
package com.solvavo.api.ui;

import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.solvavo.android.EventDispatcher;
import com.solvavo.android.KonyMain;

public final class DrawerToggle extends ActionBarDrawerToggle {
    private DrawerHost host;
    private DrawerLayout drawerLayout;

    public DrawerToggle(DrawerHost host, KonyMain activity, DrawerLayout drawerLayout, int drawerImageRes, int openDescRes, int closeDescRes) {
        super(activity, drawerLayout, drawerImageRes, openDescRes, closeDescRes);
        this.host = host;
        this.drawerLayout = drawerLayout;
        // The close event fires once at construction, before any drawer callback.
        EventDispatcher.dispatch(host.closeEvent);
    }

    @Override
    public final void onDrawerSlide(View drawerView, float slideOffset) {
        super.onDrawerSlide(drawerView, slideOffset);
        if (DrawerHost.animationMode == 1) {
            float offset;
            if (this.host.gravity.equalsIgnoreCase("left")) {
                // Example: a 300 px drawer half open (0.5) shifts the host 150 px, to the right
                // for left gravity and to the left for right gravity.
                offset = drawerView.getWidth() * slideOffset;
                this.host.setTranslationX(offset);
            }

            if (this.host.gravity.equalsIgnoreCase("right")) {
                offset = drawerView.getWidth() * slideOffset;
                this.host.setTranslationX(-offset);
            }

            this.drawerLayout.requestLayout();
        }

        this.host.handleSlide(slideOffset);
    }

    @Override
    public final void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        this.host.handleClosed();
        EventDispatcher.dispatch(this.host.closeEvent);
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        drawerView.bringToFront();
        this.host.handleOpened();
        EventDispatcher.dispatch(this.host.openEvent);
    }

    @Override
    public final void onDrawerStateChanged(int newState) {
        super.onDrawerStateChanged(newState);
        if (DrawerHost.animationMode == 2) {
            // Lock mode 2 is DrawerLayout.LOCK_MODE_LOCKED_OPEN; a close event is also raised on
            // each state change in this mode.
            this.host.drawer.setDrawerLockMode(2);
            this.setDrawerIndicatorEnabled(false);
            EventDispatcher.dispatch(this.host.closeEvent);
            this.syncState();
        }

        // State 2 is STATE_SETTLING. Outside mode 2, the host's direction decides whether the open
        // or the close event is raised. onDrawerOpened or onDrawerClosed later raises the same
        // event again.
        if (newState == 2) {
            if (DrawerHost.animationMode != 2) {
                if (this.host.isDrawerOpening()) {
                    EventDispatcher.dispatch(this.host.openEvent);
                } else {
                    EventDispatcher.dispatch(this.host.closeEvent);
                }
            }
        }

        this.host.handleState(newState);
    }
}
