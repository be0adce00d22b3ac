package com.solvavo.android;

import com.solvavo.api.ui.Form;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.animation.NativeStateReset;

/**
 * This {@link Runnable} is responsible for executing the appservice.
 * The launch mode and launch params are passed to the appservice
 * callback. The return value can be a form instance or a
 * module name that needs to be loaded.
 *
 */
final class AppServiceLauncher implements Runnable {

    /**
     * {@inheritDoc}
     * @see java.lang.Runnable#run()
     */
    public final void run() {
	// The table handed to the appservice callback holds the launch mode as a Lua number and the
	// launch params.
	LuaTable launchtable = new LuaTable();
	launchtable.setTable("launchmode", new Double(LaunchInfo.launchMode));
	launchtable.setTable("launchparams", LaunchInfo.access$1000(LaunchInfo.launchParams));

	// The startup form is the fallback whenever the callback is absent, returns nothing or throws.
	Form f = Form.getForm(KonyMain.startupFormId);
	String module = null;
	Object func = LaunchInfo.appCallbacks.get("appservice");
	if(func != null && func != LuaNil.nil){
	    try {
		Object retObjects[] =  ((Function)func).execute(new Object[]{launchtable});

		// A String result names a module to load; any other non-nil result is cast to Form.
		if(retObjects != null && retObjects.length > 0 && retObjects[0] != null && retObjects[0] != LuaNil.nil){
		    if(retObjects[0] instanceof String){
			module = (String)retObjects[0];
		    }else{
			f = (Form)retObjects[0];
		    }
		}
	    } catch (Exception e) {

	    	// A failing callback falls back to the startup form rather than aborting the launch.
	    	e.printStackTrace();	    	
	    }
	}

	// A returned module takes precedence over any form.
	if(module != null){
	    NativeStateReset.loadModule(module);
	}else{
	    if(f != null){
		f.show();
	    }
	}
    }
}
