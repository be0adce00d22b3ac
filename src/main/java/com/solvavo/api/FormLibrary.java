/*
 * execute resolves the target form and posts the Form task to the UI thread with
 * KonyMain.runOnMainThread. It returns null, so the script gets no result. A string target is
 * looked up with Form.findForm.
 */
package com.solvavo.api;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.Form;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

/**
 * show(form or id[, context]) and destroy(form or id) of the MVC layer; both run on the UI
 * thread.
 */
final class FormLibrary implements Library {
	private static final String[] methodNames = { "show", "destroy" };

	/**
	 * No arguments, an unknown id or a value of another type all raise LuaError 100 on the calling
	 * thread, before anything is posted.
	 */
	private static Form formOf(Object[] args) {
		Object target = args.length > 0 ? args[0] : null;
		Form form = target instanceof Form ? (Form) target : target instanceof String ? Form.findForm((String) target) : null;
		if (form == null) {
			throw new LuaError(100, "Error", "Invalid form: " + target);
		}
		return form;
	}

	@Override
	public final Object[] execute(int methodId, Object[] args) {
		switch (methodId) {
		case 0:
			// When no context is given, LuaNil.nil is passed instead.
			KonyMain.runOnMainThread(Form.showTask(formOf(args), args.length > 1 ? args[1] : LuaNil.nil));
			return null;
		case 1:
			// The whole argument array is passed, including the form argument at index 0.
			KonyMain.runOnMainThread(Form.destroyTask(formOf(args), args));
			return null;
		default:
			return null;
		}
	}

	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final String getNameSpace() {
		// This is the namespace under which the script reaches show and destroy.
		return "_kony.mvc";
	}
}
