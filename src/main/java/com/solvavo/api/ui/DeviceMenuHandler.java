/*
 * Resolves a form's device-menu-click callback on refresh and runs it with the form as its only
 * argument, either inline or, when the form posts callbacks, later through a DeviceMenuTask on the
 * main handler.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

final class DeviceMenuHandler implements RefreshListener {

	final Form form;
	DeviceMenuHandler(Form form) {
		this.form = form;
	}

    @Override
    public final void onRefresh() {
		Object deviceMenuClick = form.getTable(Form.ATTR_ON_DEVICE_MENU_CLICK);
		// A Lua nil attribute becomes Java null, so the check below skips forms with no callback.
		form.onDeviceMenuClickFunction = deviceMenuClick != LuaNil.nil ? (Function) deviceMenuClick : null;

		if (form.onDeviceMenuClickFunction != null) {
			// Either run the callback now or post it to the handler
			if (!form.postCallbacks) {
				try {
					((Function) form.onDeviceMenuClickFunction).execute(new Object[] { form });
				} catch (java.lang.Exception e) {
					if (e instanceof LuaError) {
						throw (LuaError) e;
					}
					throw new LuaError("Error in form OnDeviceMenuClick callback. " + e.getMessage(),
							605);
				}
			} else {
				KonyMain.getHandler().post(new DeviceMenuTask(this));
			}
		}
	}
}
