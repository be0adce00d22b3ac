package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

/**
 * Told the result of a hybrid web view's render: success, or failure with the reason
 * {errorCode, errorMessage}.
 */
interface LayoutListener {
	void onRenderResult(boolean renderSuccess, LuaTable reason);
}
