/*
 * Parses a size given as a number, a suffixed string or a transform into a float value and a unit
 * code, keeping the raw input, an extra value, a property code and an offset alongside. The
 * rawOnly and marker constructors skip parsing and store the raw input only.
 */
package app.animation;

import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaNil;

public final class SizeValue {
   /**
    * Unit codes: default 0, UPS 1, dp 2, percent 3, px 4.
    */
   public static int UNIT_DP;
   public static int UNIT_DEFAULT;
   public static int UNIT_PX = 4;
   public static int UNIT_PERCENT = 3;
   public static int UNIT_UPS = 1;
   Object extraValue;
   int propertyName;
   Object rawValue;
   /**
    * NaN marks a size that was not set or could not be parsed.
    */
   float value = Float.NaN;
   int unit;
   float offset;

   static {
      UNIT_DP = 2;
      UNIT_DEFAULT = 0;
   }

   /**
    * Delegates to the marker constructor with property code 29, ignoring the propertyName and
    * rawOnly arguments.
    */
   public SizeValue(int propertyName, Object rawValue, Object extraValue, boolean rawOnly) {
      this(29, rawValue, extraValue, 0.0F, (byte)0);
   }

   public SizeValue(int propertyName, Object rawValue, Object extraValue) {
      this(propertyName, rawValue, extraValue, 0.0F);
   }

   public SizeValue(int propertyName, Object rawValue, Object extraValue, float offset) {
      // Null, nil, JS null and undefined leave value NaN with the default unit.
      if (rawValue != null && rawValue != LuaNil.nil && rawValue != JSNull.jsNull && rawValue != JSUndefined.jsUndefined) {
         if (rawValue instanceof Double) {
            // this value is a marker that leaves the size unset
            if ((Double)rawValue != 9.221120237041091E18D) {
               this.value = ((Double)LuaValues.coerce(rawValue, 1)).floatValue();
            }

            this.unit = UNIT_DEFAULT;
         } else if (rawValue instanceof Float) {
            this.value = (Float)rawValue;
            this.unit = UNIT_DEFAULT;
         } else if (rawValue instanceof Integer) {
            this.value = ((Integer)rawValue).floatValue();
            this.unit = UNIT_DEFAULT;
         } else if (rawValue instanceof WidgetTransform) {
            this.value = 0.0F;
            this.unit = UNIT_DEFAULT;
         } else {
            // Any other type is cast to String and throws if it is not one. The text is
            // lower-cased first, so 12DP parses as 12 dp, 50% as 50 percent and 8px as 8 px; only
            // exactly UPS selects UPS and leaves the value NaN. An unparsable number keeps NaN but
            // the unit is still set.
            String lowered = ((String)rawValue).toLowerCase();
            if (lowered.equalsIgnoreCase("UPS")) {
               this.unit = UNIT_UPS;
            } else if (lowered.endsWith("dp")) {
               Object parsed = LuaValues.coerce(lowered.substring(0, lowered.length() - 2), 1);
               if (parsed != null) {
                  this.value = ((Double)parsed).floatValue();
               }

               this.unit = UNIT_DP;
            } else if (lowered.endsWith("%")) {
               Object parsed = LuaValues.coerce(lowered.substring(0, lowered.length() - 1), 1);
               if (parsed != null) {
                  this.value = ((Double)parsed).floatValue();
               }

               this.unit = UNIT_PERCENT;
            } else if (lowered.endsWith("px")) {
               Object parsed = LuaValues.coerce(lowered.substring(0, lowered.length() - 2), 1);
               if (parsed != null) {
                  this.value = ((Double)parsed).floatValue();
               }

               this.unit = UNIT_PX;
            } else {
               Object parsed = LuaValues.coerce(lowered, 1);
               if (parsed != null) {
                  this.value = ((Double)parsed).floatValue();
               }

               this.unit = UNIT_DEFAULT;
            }
         }
      } else {
         this.unit = UNIT_DEFAULT;
      }

      this.rawValue = rawValue;
      this.extraValue = extraValue;
      this.propertyName = propertyName;
      this.offset = offset;
   }

   /**
    * Sets value 0 rather than NaN and unit 0, and stores null, nil, JS null or undefined raw input
    * as null.
    */
   public SizeValue(int propertyName, Object rawValue, Object extraValue, float offset, byte marker) {
      this.value = 0.0F;
      this.unit = 0;
      if (rawValue != null && rawValue != LuaNil.nil && rawValue != JSNull.jsNull && rawValue != JSUndefined.jsUndefined) {
         this.rawValue = rawValue;
      } else {
         this.rawValue = null;
      }

      this.extraValue = extraValue;
      this.propertyName = propertyName;
      this.offset = offset;
   }
}
