/*
 * Turns the image gallery into a horizontal strip. It keeps PrevNextWidget's getWidget flow and
 * only swaps in an ImageStrip view and the panel's own click and navigation listeners.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;

import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/**
 * The script's horizontal image strip: a PrevNextWidget shown as an ImageStrip with arrows.
 */
public class PrevNextPanel extends PrevNextWidget {
    public PrevNextPanel(LuaTable properties, Hashtable extra) {
        super(properties, extra);
    }

    @Override
    public String getType() {
        return "HorizontalImageStrip";
    }

    @Override
    ContainerApi createView(Context context) {
        return new ImageStrip(context);
    }

    @Override
    View.OnClickListener createClickListener() {
        return new PrevNextPanelClickListener(this);
    }

    @Override
    StripEventListener createNavigationListener() {
        return new PrevNextPanelListener(this);
    }
}
