/*
 * Exposes get and set of a text box's selection under the textbox2 namespace, sending each call by
 * integer id to SelectionKeys methods on the first argument. Ids 0 and 1 run at once; any other id
 * is posted as a TextBoxCallTask, which later writes into the shared result field.
 */
package com.solvavo.api;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.SelectionKeys;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

public final class TextBoxLibrary implements Library {
	/**
	 * Shared with TextBoxCallTask; it keeps the last result until the next call overwrites it.
	 */
	Object[] result = null;
	
    static Object[] dispatch(int opCode, Object[] valArray) {
        Object[] ret = null;
        switch (opCode) {
            case 0:
            	// setSelection needs at least two arguments, the first a SelectionKeys, or
            	// LuaError 11001 is raised.
            	if (valArray == null || valArray.length < 2 || !(valArray[0] instanceof SelectionKeys)) {
            		throw new LuaError("Invalid number of arguments or invalid type of arguments to setSelection API ", 11001);
            	}
            	((SelectionKeys)valArray[0]).setSelection(valArray);            	
                break;
            case 1:
            	// Otherwise the result stays null.
            	if (valArray[0] instanceof SelectionKeys) {
            		ret = new Object[] { ((SelectionKeys)valArray[0]).getSelection() };
            	}
                break;
        }
        
        return ret;
    }
    
    @Override
    public final Object[] execute(int dataId, Object[] dataValues) {
        /* Returns the stored result, which a posted task may set later */
        if(dataId == 0 || dataId == 1){
            result = TextBoxLibrary.dispatch(dataId, dataValues);
        }else{
            KonyMain.postTask(new TextBoxCallTask(this, dataId, dataValues));
        }
        return result;
    }

	@Override
	public final String[] getMethods() {
		return new String[] { "setSelection", "getSelection" };
	}

	@Override
	public final String getNameSpace() {
		return "textbox2";
	}
}
