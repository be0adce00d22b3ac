package app.animation;

import android.content.res.Resources;

import com.solvavo.vm.LuaNil;

/**
 * Flex dimensions packed into a long: the unit tag in the high word and the float value in the low
 * word. The NaN pattern 9221120237041090560L marks an unset dimension and -2 a preferred (wrap)
 * size. A value whose unit tag is 0 takes the container's default unit when it is resolved.
 */
public final class FlexUnits {
    private static final long UNSET = 9221120237041090560L;
    private static final long UNIT_DP = 268435456L;
    private static final long UNIT_PERCENT = 536870912L;
    private static final long UNIT_PX = 805306368L;

    /**
     * Default unit of a container that sets none.
     */
    public static final long DEFAULT = UNIT_DP;

    private FlexUnits() {
    }

    public static long encode(double value, long unit) {
        // The mask stops a negative float's sign bits from spreading into the unit word. Example:
        // 10dp keeps the bits of 10f low and the dp tag high.
        return (unit << 32) | (Float.floatToIntBits((float) value) & 0xFFFFFFFFL);
    }

    /**
     * Unit tag of an encoded value, 0 when it has none.
     */
    public static long unitType(long value) {
        // Keeps only the top four bits of the high word, so a plain number encoded with unit 0
        // reads back as 0.
        return (value >>> 32) & 0xF0000000L;
    }

    public static long unitOf(long value) {
        return unitType(value);
    }

    private static float valueOf(long value) {
        return Float.intBitsToFloat((int) value);
    }

    /**
     * Pixels of an encoded value; percentages are taken of parentSize. Unset gives 0. Example: 50%
     * of 300 is 150, 10dp at density 2 is 20.
     */
    public static float resolve(long value, long defaultUnit, int parentSize) {
        if (value == UNSET) {
            return 0;
        }
        long unit = unitType(value);
        // An untagged value takes the container's unit; any tag other than percent or px is scaled
        // by density.
        if (unit == 0L) {
            unit = defaultUnit;
        }
        float amount = valueOf(value);
        if (unit == UNIT_PERCENT) {
            return amount * parentSize / 100f;
        } else if (unit == UNIT_PX) {
            return amount;
        }
        return amount * Resources.getSystem().getDisplayMetrics().density;
    }

    public static float toPixels(long value, long defaultUnit, int parentSize) {
        return resolve(value, defaultUnit, parentSize);
    }

    /**
     * Reads a script dimension: "10dp", "50%", "20px", a plain number (default unit), or
     * "preferred" (-2); a Long is taken as already encoded. Nil, null and unreadable text give
     * the unset value.
     */
    public static long parseDimension(Object value) {
        if (value == null || value == LuaNil.nil) {
            return UNSET;
        }
        // Must come before the Number test: a Long is also a Number and would otherwise be encoded
        // again as a float.
        if (value instanceof Long) {
            return ((Long) value).longValue();
        }
        if (value instanceof Number) {
            return encode(((Number) value).doubleValue(), 0L);
        }
        // Lower-cased first, so "10DP" and "50 %" are read too; the inner trim drops a space
        // before the suffix.
        String text = value.toString().trim().toLowerCase();
        if (text.equals("preferred")) {
            return -2L;
        }
        long unit = 0L;
        if (text.endsWith("dp")) {
            unit = UNIT_DP;
            text = text.substring(0, text.length() - 2);
        } else if (text.endsWith("px")) {
            unit = UNIT_PX;
            text = text.substring(0, text.length() - 2);
        } else if (text.endsWith("%")) {
            unit = UNIT_PERCENT;
            text = text.substring(0, text.length() - 1);
        }
        // Text left over after the suffix that is not a number, such as "abc" or "", gives the
        // unset value.
        try {
            return encode(Double.parseDouble(text.trim()), unit);
        } catch (NumberFormatException e) {
            return UNSET;
        }
    }

    public static long parse(Object value) {
        return parseDimension(value);
    }

    public static long toUnits(Object value) {
        return parseDimension(value);
    }
}
