/*
 * Runs a form's cached device-menu-click callback after DeviceMenuHandler posts it, passing the
 * form as the only argument.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;

final class DeviceMenuTask implements Runnable {

    private DeviceMenuHandler handler;
    
    DeviceMenuTask(DeviceMenuHandler handler) {
        this.handler = handler;
    }
    
    @Override
    public final void run() {
        try {
            ((Function) handler.form.onDeviceMenuClickFunction).execute(new Object[] { handler.form });
            return;
        } catch (java.lang.Exception e) {
            // Lua errors propagate unchanged, and any other exception is rewrapped as a LuaError
            // with code 605.
            if (e instanceof LuaError) {
                throw (LuaError) e;
            }
            throw new LuaError("Error in form OnDeviceMenuClick. " + e.getMessage(), 605);
        }
    }
}
