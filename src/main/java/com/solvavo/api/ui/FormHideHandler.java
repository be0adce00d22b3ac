/*
 * On a form update, releases resources held by the form's flex and user widget children and
 * reports a FormOnHide UI event that carries the form duration. If the form has an onHide
 * callback, it then sends that callback as a message to the main handler with the form as its
 * argument.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

import org.json.JSONException;
import org.json.JSONObject;

import app.animation.FlexWidget;

final class FormHideHandler implements UpdateListener {

    private Form form;

    FormHideHandler(Form form) {
        this.form = form;
    }

    @Override
    public final void onUpdate() {
        Long formdur = form.getFormDuration(true);

        // Release resources held by flex and user widgets
        synchronized (form) {
            if (form.children != null) {
                for (int i = 0; i < form.children.size(); ++i) {
                    LuaWidget w = (LuaWidget) form.children.get(i);
                    if (w instanceof FlexWidget) {
                        ((FlexWidget) w).releaseResources();
                    }
                	
                	// This check is separate from the flex check, so a child that is both kinds
                	// gets both releases.
                	if(w instanceof UserWidget){
                		((UserWidget)w).releaseResources();
                	}
                }
            }
        }
        JSONObject jsonObj = new JSONObject();
        try {
            // A JSONException here is swallowed, so the event is still reported, possibly without
            // formdur.
            jsonObj.put("formdur", formdur.intValue());
        } catch (JSONException je) {
            // just consuming
        }
        form.reportUIEvent("FormOnHide", (String)form.getTable(LuaWidget.ATTR_WIDGET_ID), jsonObj);

        Object onHide = form.getTable(Form.ATTR_ON_HIDE);
        form.onHideFunction = onHide != LuaNil.nil ? (Function) onHide : null;
        if (form.onHideFunction != null) {
            Message msg = Message.obtain();
            msg.what = 7;
            msg.obj = form.onHideFunction;
            // Use the form as the arg
            Bundle bundle = new Bundle(1);
            // The form is stored under "key0" as the callback's first argument.
            bundle.putSerializable("key" + 0, form);
            msg.setData(bundle);
            KonyMain.getActContext();
            KonyMain.getHandler().sendMessage(msg);
        }
    }
}
