/*
 * Ties a script text box to a TextInputView and keeps the selection offsets the view reports. The
 * view is built on the first getWidget call, and the widget registers itself with it as the
 * listener that updateState receives. setSelection forwards to the view on the main thread.
 * getSelection reads only the cached offsets, so it shows the view's last report, not a selection
 * just requested and not yet applied.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/**
 * The script's text box (kony.ui.TextBox2) over a TextInputView. kony.ui.textbox2 setSelection
 * selects in the view on the UI thread; getSelection answers {start, end} as the view last
 * reported them.
 */
public class TextBoxWidget extends LuaWidget implements StateSink, SelectionKeys {
    private transient TextInputView textInput;
    private int selectionStart;
    private int selectionEnd;

    public TextBoxWidget(LuaTable properties, Hashtable extra) {
        super(properties, extra);
    }

    @Override
    public String getType() {
        return "TextBox2";
    }

    @Override
    public View getWidget() {
        if (this.textInput == null) {
            // The view is made once; later calls return the cached widgetView.
            this.textInput = new TextInputView(KonyMain.getActContext(), 0);
            this.textInput.setListener(this);
            this.textInput.attachView();
            this.widgetView = this.textInput;
        }
        return this.widgetView;
    }

    /**
     * The view's report of its selection.
     */
    @Override
    public final void updateState(Object key, Object value) {
        if (SELECTION_START.equals(key)) {
            this.selectionStart = (Integer) value;
        } else {
            this.selectionEnd = (Integer) value;
        }
    }

    @Override
    public final void setSelection(Object[] args) {
        // args[0] is the widget; the offsets arrive as script numbers (Double) and are truncated,
        // so 2.9 becomes 2.
        final int start = ((Double) args[1]).intValue();
        final int end = ((Double) args[2]).intValue();
        KonyMain.runOnMainThread(new Runnable() {
            public void run() {
                // If getWidget has not built the view yet, the request is dropped and the cached
                // offsets stay as they were.
                if (textInput != null) {
                    textInput.setSelection(start, end);
                }
            }
        });
    }

    @Override
    public final Object getSelection() {
        // A new table is built on each call; both entries are 0 until the view first reports.
        LuaTable range = new LuaTable();
        range.add(Double.valueOf(this.selectionStart));
        range.add(Double.valueOf(this.selectionEnd));
        return range;
    }
}
