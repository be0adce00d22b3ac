/*
 * Exposes flex-container operations under the FlexContainer namespace and routes each call, by an
 * integer id, to a FlexWidget method on the first argument. The constructor builds methodIds, a
 * map from method name to id, using LuaValues. Both execute and dispatchCall unbox that map's
 * entries, so every name they look up must be in it. execute runs structural calls such as add,
 * remove and widgets at once and returns their result. Visibility, layout and scroll calls are
 * wrapped in a FlexContainerCallTask and posted through KonyMain, which later calls dispatchCall.
 */
package com.solvavo.api;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import app.animation.FlexWidget;
import app.animation.LuaValues;

public final class FlexContainerLibrary implements Library {
	/**
	 * Maps each method name to its Integer id; it is filled once in the constructor and only read
	 * after that.
	 */
	private HashMap methodIds;

	public FlexContainerLibrary() {
		methodIds = LuaValues.getMethodIds(this);
	}
	
	/**
	 * Tests opCode against the names one at a time, in this order. Only removeat, widgets and
	 * replaceat set the returned array; every other branch, and an opCode that matches no name,
	 * returns null.
	 */
	final Object[] dispatchCall(int opCode, Object[] args) {
		// Default scroll position for scrollToBeginning and scrollToEnd when they get no usable
		// second argument.
		int pos = 3;
		Object[] gres = null;
		if (opCode == (Integer)methodIds.get("add")) {
			((FlexWidget)args[0]).add(args);
		} else if (opCode == (Integer)methodIds.get("setvisibility")) {
			// Visibility is true only when args[1] prints as the text true; a third argument, if
			// given, is passed on as well.
			if (args.length > 2) {
				((FlexWidget)args[0]).setVisibility(args[1].toString().equals("true"), args[2]);
			} else {
				((FlexWidget)args[0]).setVisibility(args[1].toString().equals("true"));
			}
		} else if (opCode == (Integer)methodIds.get("addat")) {
			((FlexWidget)args[0]).addAt(args[1], (int)Double.parseDouble(args[2].toString()));
		} else if (opCode == (Integer)methodIds.get("remove")) {
			((FlexWidget)args[0]).removeWidget(args[1], null);
		} else if (opCode == (Integer)methodIds.get("removeat")) {
			// Index arguments are parsed from their text as a double and then truncated, so 2.9 or
			// "2.9" both become index 2.
			gres = ((FlexWidget)args[0]).removeAt((int)Double.parseDouble(args[1].toString()));
		} else if (opCode == (Integer)methodIds.get("widgets")) {
			gres = ((FlexWidget)args[0]).getWidgets();
		} else if (opCode == (Integer)methodIds.get("replaceat")) {
			gres = ((FlexWidget)args[0]).replaceAt(args[1], (int)Double.parseDouble(args[2].toString()));
		} else if (opCode == (Integer)methodIds.get("addAll")) {
			((FlexWidget)args[0]).add(args);
		} else if (opCode == (Integer)methodIds.get("removeAll")) {
			((FlexWidget)args[0]).removeAll();
		} else if (opCode == (Integer)methodIds.get("setDefaultUnit")) {
			((FlexWidget)args[0]).setDefaultUnit(args[1]);
		} else if (opCode == (Integer)methodIds.get("forceLayout")) {
			((FlexWidget)args[0]).forceLayout();
		} else if (opCode == (Integer)methodIds.get("scrollToBeginning")) {
			if(args.length == 2){
				try {
					// Only a Double second argument is read, truncated to int; any other type
					// fails the cast, the exception is swallowed, and pos stays 3.
					pos = ((Double)args[1]).intValue();
				} catch (Exception e) {}
			}
			((FlexWidget)args[0]).scrollToBeginning(pos);
		} else if (opCode == (Integer)methodIds.get("scrollToEnd")) {
			if(args.length == 2){
				try {
					pos = ((Double)args[1]).intValue();
				} catch (Exception e) {}
			}
			((FlexWidget)args[0]).scrollToEnd(pos);
		} else if (opCode == (Integer)methodIds.get("scrollToWidget")) {
			// With no third argument, null is passed in its place.
			if(args.length > 2){
				((FlexWidget)args[0]).scrollToWidget(args[1], args[2]);
			} else {
				((FlexWidget)args[0]).scrollToWidget(args[1], null);
			}
		} else if (opCode == (Integer)methodIds.get("setContentOffset")) {
			if(args.length > 2){
				((FlexWidget)args[0]).setContentOffset(args[1], args[2]);
			} else {
				((FlexWidget)args[0]).setContentOffset(args[1], null);
			}
		} else if (opCode == (Integer)methodIds.get("executeOnParent")) {
			FlexWidget.executeOnParent(args);
		}
		
		return gres;
	}

    @Override
    public final Object[] execute(int dataId, Object[] dataValues) {
        Object[] result = null;
        /* Only these calls run directly; all others are posted through KonyMain and return null */
        if (dataId !=(Integer)methodIds.get("add")
                && dataId !=(Integer)methodIds.get("addat")
                && dataId !=(Integer)methodIds.get("remove")
                && dataId !=(Integer)methodIds.get("removeat")
                && dataId !=(Integer)methodIds.get("removeAll")
                && dataId !=(Integer)methodIds.get("widgets")
                && dataId !=(Integer)methodIds.get("replaceat")
                && dataId !=(Integer)methodIds.get("setDefaultUnit") 
                && dataId !=(Integer)methodIds.get("executeOnParent")) {
            KonyMain.postTask(new FlexContainerCallTask(this, dataId, dataValues));
        } else {
        	result = dispatchCall(dataId, dataValues);
        }
        return result;
    }

	@Override
	public final String[] getMethods() {
		// The exposed method names; each one is also a key looked up in methodIds above.
		return new String[] { "add", "setvisibility", "addat", "remove", "removeat", "widgets", "replaceat", "addAll", "removeAll", "setDefaultUnit", "forceLayout", "scrollToBeginning", "scrollToEnd", "scrollToWidget", "setContentOffset", "executeOnParent" };
	}

	@Override
	public final String getNameSpace() {
		return "FlexContainer";
	}
	
}
