package com.solvavo.api.ui;

import com.solvavo.vm.LuaNil;

/**
 * Script colours: a number is taken as an ARGB value; a text is hex "RRGGBB" or "RRGGBBAA" (AA is
 * the alpha, ff opaque), with or without a leading '#'.
 */
public final class ColorUtils {
	private ColorUtils() {
	}

	/**
	 * The colour, or null when the value is not one.
	 */
	public static Integer toColor(Object value) {
		// A Number is taken as ARGB as it stands; intValue drops any fraction, so 255.9 gives 255.
		if (value instanceof Number) {
			return Integer.valueOf(((Number) value).intValue());
		}
		if (value == null || value == LuaNil.nil) {
			return null;
		}
		String text = value.toString().trim();
		if (text.startsWith("#")) {
			text = text.substring(1);
		}
		try {
			if (text.length() == 6) {
				// Six digits get an opaque alpha: "336699" gives 0xFF336699.
				return Integer.valueOf(0xFF000000 | (int) Long.parseLong(text, 16));
			}
			if (text.length() == 8) {
				long rgba = Long.parseLong(text, 16);
				// The trailing alpha byte moves to the top: "11223380" gives 0x80112233.
				return Integer.valueOf((int) (((rgba & 0xFF) << 24) | (rgba >>> 8)));
			}
		} catch (NumberFormatException e) {
		}
		return null;
	}

	/**
	 * As toColor, with transparent (0) for a value that is not a colour.
	 */
	public static int parseColor(Object value) {
		Integer color = toColor(value);
		return color != null ? color.intValue() : 0;
	}
}
