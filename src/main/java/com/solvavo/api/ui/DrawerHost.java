package com.solvavo.api.ui;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quaranex.token.R;
import com.solvavo.android.KonyMain;

/**
 * The screen that holds a form's content with a side drawer (the app menu) over it. Opening and
 * closing the drawer, by swipe or by open/close, calls the drawer's open and close events.
 * animationMode: 0 the drawer slides over the content, 1 the content slides with the drawer,
 * 2 the drawer is locked shut.
 */
public class DrawerHost extends FrameLayout {
    /**
     * Static, so one mode holds for every DrawerHost; set through setAnimationMode.
     */
    static int animationMode = 0;
    DrawerLayout drawer;
    String gravity = "left";
    Object openEvent;
    Object closeEvent;
    private FrameLayout content;
    private View drawerPanel;
    private float lastOffset;
    private boolean opening;
    private boolean open;
    /**
     * The drawer's last state as DrawerLayout reports it (idle, dragging, settling); the back key
     * reads it.
     */
    public int drawerState;

    /**
     * With swipe off, the drawer never takes a drag from the content; it opens only by open().
     */
    public DrawerHost(KonyMain activity, boolean swipe) {
        super(activity);
        this.drawer = swipe ? new TouchDrawerLayout(this, activity) : new InterceptDrawerLayout(this, activity);
        this.content = new FrameLayout(activity);
        this.drawer.addView(this.content, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(this.drawer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static void setAnimationMode(int mode) {
        animationMode = mode;
    }

    public final void setContent(View formView) {
        this.content.removeAllViews();
        // A view can have only one parent; adding it while it is still attached elsewhere throws
        // IllegalStateException.
        if (formView.getParent() != null) {
            ((ViewGroup) formView.getParent()).removeView(formView);
        }
        this.content.addView(formView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Puts the drawer panel on the "left" or "right" side, with its open and close events.
     */
    public final void setDrawer(View panel, String side, Object onOpen, Object onClose) {
        // Only one panel at a time: the old one is removed before the new one is added.
        if (this.drawerPanel != null) {
            this.drawer.removeView(this.drawerPanel);
        }
        this.gravity = side;
        this.openEvent = onOpen;
        this.closeEvent = onClose;
        this.drawerPanel = panel;
        panel.setOnTouchListener(new ConsumeTouchListener(this));
        // The panel's width follows its content; its height fills the host.
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = sideGravity();
        this.drawer.addView(panel, params);
        this.drawer.addDrawerListener(new DrawerToggle(this, KonyMain.getActContext(), this.drawer, R.drawable.icon, R.string.drawer_open, R.string.drawer_close));
    }

    private int sideGravity() {
        // Any side except "right", in any case, puts the drawer on the left.
        return "right".equalsIgnoreCase(this.gravity) ? Gravity.RIGHT : Gravity.LEFT;
    }

    public final void open() {
        // In mode 2 the drawer stays shut; with no panel there is nothing to open.
        if (animationMode != 2 && this.drawerPanel != null) {
            this.drawer.openDrawer(sideGravity());
        }
    }

    public final void close() {
        // Closing is allowed in every mode; with no panel there is nothing to close.
        if (this.drawerPanel != null) {
            this.drawer.closeDrawer(sideGravity());
        }
    }

    public final boolean isOpen() {
        // Set by handleOpened and cleared by handleClosed, so it does not change while the drawer
        // is still sliding.
        return this.open;
    }

    /**
     * The back key closes the drawer when it is open, and then goes no further: answers whether it
     * did. BackKeyTask passes true for drawer state 9, which DrawerLayout never reports; closing
     * does not depend on it.
     */
    public final boolean handleBackKey(boolean state9) {
        if (!this.open) {
            return false;
        }
        close();
        return true;
    }

    final void handleSlide(float offset) {
        // The offset rises from 0 when shut to 1 when open, so 0.3 after 0.2 counts as opening.
        this.opening = offset > this.lastOffset;
        this.lastOffset = offset;
    }

    final boolean isDrawerOpening() {
        return this.opening;
    }

    final void handleOpened() {
        this.open = true;
        // The next slide is compared with the resting offset, 1 open and 0 shut.
        this.lastOffset = 1f;
    }

    final void handleClosed() {
        this.open = false;
        this.lastOffset = 0f;
        if (animationMode == 1) {
            // In mode 1 the content moved with the drawer; once the drawer is shut, the content
            // goes back to 0.
            setTranslationX(0f);
        }
    }

    /**
     * A drawer that came to rest shut takes back the content's slide.
     */
    final void handleState(int state) {
        this.drawerState = state;
        if (state == DrawerLayout.STATE_IDLE && !this.open && animationMode == 1) {
            setTranslationX(0f);
        }
    }

    /**
     * Lays the content out again; with relayout also its children.
     */
    public final void refresh(boolean relayout) {
        if (relayout) {
            // forceLayout lays the children out again even if the content's size is the same.
            this.content.forceLayout();
        }
        this.content.requestLayout();
        this.content.invalidate();
    }
}
