package com.solvavo.api.ui;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Enumeration;

/**
 * A skin: its attributes in the table part, turned into a WidgetStyle on demand. Colours are
 * ColorUtils values; widths and radii are in dp.
 */
public final class Skin extends LuaTable {

	/**
	 * The style these attributes make.
	 */
	public final WidgetStyle toStyle() {
		WidgetStyle style = new WidgetStyle();
		// Only the hash part is read. Each attribute sets its own style field, so the enumeration
		// order does not change the result.
		Enumeration keys = this.map.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			applyAttribute(key.toString(), this.map.get(key), style);
		}
		return style;
	}

	private static int number(Object value) {
		// Numbers are truncated toward zero, so 3.7 gives 3. Anything else is parsed from its
		// trimmed text, and "3.5" or non-numeric text throws NumberFormatException.
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
	}

	/**
	 * Applies one skin attribute to the style; unknown attributes are left out.
	 */
	public static void applyAttribute(String key, Object value, WidgetStyle style) {
		// Both Java null and the script's nil leave the style as it was.
		if (value == null || value == LuaNil.nil) {
			return;
		}
		if (key.equals("backgroundColor")) {
			style.setBackgroundColor(color(value));
		} else if (key.equals("fontColor")) {
			style.setTextColor(color(value));
		} else if (key.equals("borderColor")) {
			style.setBorderColor(color(value));
		} else if (key.equals("borderWidth")) {
			style.setBorderWidth(WidgetStyle.dpToPx(number(value)));
		} else if (key.equals("borderRadius")) {
			style.setCornerRadius(WidgetStyle.dpToPx(number(value)));
		} else if (key.equals("backgroundImage")) {
			style.setBackgroundImage(value.toString());
		}
	}

	/**
	 * A colour value as an ARGB int.
	 */
	public static int color(Object value) {
		return ColorUtils.parseColor(value);
	}
}
