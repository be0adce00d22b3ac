package com.solvavo.api;

import com.solvavo.api.ui.WidgetContext;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

/**
 * The alert library (an instance: Alert, dismissAlert) and the factory of the other UI libraries
 * (the static methods).
 */
public final class UiLibraryFactory implements Library {
	private static final String[] methodNames = { "Alert", "dismissAlert" };

	/**
	 * Alert(basicConfig[, platformConfig]) shows an alert and returns it; dismissAlert(alert)
	 * closes it.
	 */
	@Override
	public final Object[] execute(int methodId, Object[] args) {
		switch (methodId) {
		case 0: {
			// args must not be null, because its length is read first.
			if (args.length < 1 || !(args[0] instanceof LuaTable)) {
				throw new LuaError(100, "Error", "Invalid parameters for Alert");
			}
			// This WidgetContext is the imported com.solvavo.api.ui class. The single-type import
			// hides the JSON library of the same simple name in this package.
			WidgetContext alert = new WidgetContext((LuaTable) args[0]);
			alert.show();
			return new Object[] { alert };
		}
		case 1:
			// Anything else passed to dismissAlert is ignored.
			if (args.length > 0 && args[0] instanceof WidgetContext) {
				((WidgetContext) args[0]).dismiss();
			}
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
		return "";
	}

	/**
	 * The form library: show and destroy.
	 */
	public static Library getLibrary() {
		// Each call builds a new FormLibrary, and the same holds for the factories below.
		return new FormLibrary();
	}

	/**
	 * Boxes take the container calls "add" and "setvisibility".
	 */
	public static Library createBoxLibrary() {
		return new FlexContainerLibrary();
	}

	public static Library createCalendarLibrary() {
		return new CalendarLibrary();
	}

	public static Library createChartLibrary() {
		return new ChartLibrary();
	}

	public static Library createPickerViewLibrary() {
		return new PickerViewLibrary();
	}

	public static Library createPopupLibrary() {
		return new PopupLibrary();
	}

	public static Library createTabWidgetLibrary() {
		return new TabWidgetLibrary();
	}
}
