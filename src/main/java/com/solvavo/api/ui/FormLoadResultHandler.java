/*
 * On a successful render, detaches from the shared SPA view, marks it ready and makes the
 * manager's form current, and in render mode 3 it also posts a FormLoadTask.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

final class FormLoadResultHandler implements LayoutListener {

	final FormManager manager;

	FormLoadResultHandler(FormManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onRenderResult(boolean renderSuccess, LuaTable reason) {
		if (renderSuccess) {

			FormManager.spaView.setRenderListener(null);
			FormManager.setSpaReady(true);
			FormManager.setCurrentForm(manager.formId);

			if (KonyMain.getRenderMode() == 3) {
				KonyMain.postTask(new FormLoadTask(this));
			}
		}
	}

}
