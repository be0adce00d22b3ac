package app.animation;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Factory that allows creating widget instances associated with the corresponding
 * widget type.
 * 
 */
public final class WidgetFactory {
	/**
	 * The lowercase keys are the defaults. The autogrow key is the same for both runtimes.
	 */
	private static String typeKey = "viewtype";
	private static String screenLevelKey = "screenlevelwidget";
	private static String autogrowKey = "autogrowMode";
	
	static {
	    // Use the camel case keys when the runtime asks for them.
		 if (KonyMain.isJsApp()) {
			typeKey = "viewType";
			screenLevelKey = "screenLevelWidget";	
		}
	}
	
	/**
	 * Flag indicating if the screen level widget flag or an autogrow mode is set
	 * 
	 * @param properties
	 * 			The widget configuration is stored in this Lua table.
	 * @return
	 * 			true if the flag is set, false otherwise
	 */
	private static boolean isScreenLevel(final LuaTable properties) {
	    boolean screenLevel = false;

	    Object value = properties.getTable(screenLevelKey);
	    // Both Java null and LuaNil mean the flag is unset. Any value other than a Boolean would
	    // throw ClassCastException.
	    if (value != null && value != LuaNil.nil)
	        screenLevel = ((Boolean) value).booleanValue();

	    value = properties.getTable(autogrowKey);
	    // -1 means no autogrow mode. Any mode that is set, including 0, counts as screen level.
	    int autogrowMode = -1;
	    if (value != LuaNil.nil) {
	        value = LuaValues.asNumber(value, 1);
	        if (value != null) {
	            autogrowMode = ((Double) value).intValue();
	        }
	    }

	    return screenLevel || (autogrowMode != -1);
	}

	/**
	 * Creates the widget with the corresponding properties and identifier.
	 * 
	 * @param properties
	 * 			The widget configuration is stored in this Lua table.
	 * @param widgetId
	 * 			The widget identifier.
	 */
	public static LuaTable create(final LuaTable properties,
            final long widgetId) {
	    return createWidget(properties, null, null, widgetId);
	}

	/**
	 * Creates the widget with the corresponding properties, identifier and
	 * reference to the parent.
	 * 
	 * @param properties
	 * 			The widget configuration is stored in this Lua table.
	 * @param parentWidget
	 * 			The parent Lua table wrapper of the widget.
	 * @param parentBkg
 	 * 			second parent table, used together with parentWidget.
	 * @param widgetId
	 * 			The widget identifier.
	 */
	public static LuaTable createWithParents(final LuaTable properties,
            final LuaTable parentWidget,
            final LuaTable parentBkg, final long widgetId) {
	    return createWidget(properties, parentWidget, parentBkg, widgetId);
	}

	private static LuaTable createWidget(final LuaTable properties,
            final LuaTable parentWidget,
            final LuaTable parentBkg, final long widgetId) 
    {
        boolean screenLevel = false;
        int viewType;
        
	    // -1 means no container height was found.
	    float height = -1f;
	    // Raw bits of Double.NaN: no widget height given.
	    long heightAsFlex = 9221120237041090560L;

    	Object value = properties.getTable(typeKey);
    	// Without a view type, the type is 0 and the default branch below decides between the two
    	// list widgets.
    	if (value != LuaNil.nil && value != null) {
    	    viewType = ((Double) value).intValue();
            screenLevel = isScreenLevel(properties);

            // Resolve the container height (falling back to the parent's)
            // and the widget height.
	        value = properties
	                .getTable(LuaWidget.ATTR_WIDGET_CONTAINER_HEIGHT);

	        // The parent's container height is used only when the widget has none of its own and a
	        // parent was given.
	        if ((value == null || value == LuaNil.nil)
	                && parentWidget != null) {
	            value = parentWidget
	                    .getTable(LuaWidget.ATTR_WIDGET_CONTAINER_HEIGHT);
	        }

	        if (value != null && value != LuaNil.nil) {
	            height = ((Double) value).floatValue();
	        }

	        value = properties
	                .getTable(LuaWidget.ATTR_WIDGET_HEIGHT);

	        if (value != null && value != LuaNil.nil) {
	            // Any widget height replaces the NaN marker, so the check below sees that a height
	            // was set.
	            heightAsFlex = FlexUnits.parse(value);
	        }
    	} else {
            screenLevel = isScreenLevel(properties);
            viewType = 0;
        }

        LuaWidget widget = null;
        // The parent-aware constructors are used only when both parent tables are given. With just
        // one, the standalone constructors run.
        if ((parentWidget != null) && (parentBkg != null)) {
            switch (viewType) {
                case 1:
                    widget = new ScrollableListWidget(properties,
                            parentWidget, parentBkg, widgetId);
                    break;
                case 2:
                    widget = new SectionedListWidget(properties,
                            parentWidget, parentBkg, widgetId);
                    break;
                default:
                    // Types other than 1 and 2 end up here. A screen-level flag, an autogrow mode
                    // or any height picks RefreshAction, otherwise GroupedList.
                    if (screenLevel || (height != -1)
                            || (heightAsFlex != 9221120237041090560L)) {
                        widget = new RefreshAction(
                                properties, parentWidget,
                                parentBkg, widgetId);
                    } else {
                        widget = new GroupedList(properties, parentWidget,
                                parentBkg, widgetId);
                    }
                    break;
            }
        } else {
            switch (viewType) {
            case 1:
                widget = new ScrollableListWidget(properties, widgetId);
                break;
            case 2:
                widget = new SectionedListWidget(properties, widgetId);
                break;
            default:
                // Same rule as the parent-aware branch, so both paths pick the same widget class
                // for the same properties.
                if (screenLevel || (height != -1)
                        || (heightAsFlex != 9221120237041090560L)) {
                    widget = new RefreshAction(properties, widgetId);
                } else {
                    widget = new GroupedList(properties, widgetId);
                }
                break;
            }
        }
        return widget;
	}
}
