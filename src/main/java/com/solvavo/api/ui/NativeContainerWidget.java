/*
 * Exposes an empty RelativeLayout-based container to script code, which fills it through a JS
 * object wrapping the view. The constructor copies only the id, visibility, type and three
 * callbacks from the script table. getWidget builds the view lazily while the widget is in the
 * backup state and hands the wrapper to onCreated; onOrientationChange and onCleanup receive the
 * same wrapper. cleanup disposes the wrapper and returns the widget to the backup state, so a
 * later getWidget builds a fresh container.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.RelativeLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public final class NativeContainerWidget extends LuaWidget {
	
	/**
	 * Built in getWidget; the other methods touch it only in the restored state, after it has been
	 * assigned.
	 */
	private RelativeLayout container = null;
	/**
	 * Script-side handle wrapping the container; it is null before the view is built and after
	 * cleanup disposes it.
	 */
	private KonyJSObject jsObject = null;
	    
    /**
     * Clone constructor used with widget cloning
     */
    private NativeContainerWidget(NativeContainerWidget clonePrototype) {
        // The new collections are shallow copies, so adding or removing entries on the clone
        // leaves the prototype's collections untouched, while the values themselves stay shared.
        this.list = new Vector(clonePrototype.list);
        this.map = new Hashtable(clonePrototype.map);
    }

    public NativeContainerWidget(LuaTable widget) {
        super.setTable(LuaWidget.ATTR_WIDGET_ID, widget.getTable(LuaWidget.ATTR_WIDGET_ID));
        super.init(widget, null, null);
        Object isVisible = widget.getTable(ATTR_WIDGET_ISVISIBLE);
        // Visibility defaults to true when the script table gives nil.
        if (isVisible != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, isVisible);
        } else {
            super.setTable(ATTR_WIDGET_ISVISIBLE, true);
        }
        super.setTable("onCreated", widget.getTable("onCreated"));
        super.setTable("onOrientationChange", widget.getTable("onOrientationChange"));
        super.setTable("onCleanup", widget.getTable("onCleanup"));
        super.setTable("type", widget.getTable("type"));
    }
    
    @Override
    public final void cleanup() {
    	// The script callback runs before the handle is disposed below, so it can still use the
    	// wrapper.
    	super.cleanup();
    	Object cleanupCallback = super.getTable("onCleanup");
    	if( cleanupCallback != null && cleanupCallback != LuaNil.nil ){
            try {
                ((Function) cleanupCallback).execute(new Object[] { jsObject });
            } catch (Exception _err) {
                // Script errors pass through unchanged; any other exception, a failed cast
                // included, is wrapped with its original message appended.
                if( _err instanceof LuaError ){
                    throw (LuaError) _err ;
                } else {                	
                    throw new LuaError("Error in onCleanup callback." + _err.getMessage(),
                            605);
                }
            }
        }
    	
    	// This is guarded because a widget whose view was never built has no handle.
    	if (jsObject != null) {
    		KonyJSVM.disposePersistent(jsObject.getJSObject());
    		jsObject = null;
    	}
    	
    	// Dropping the view and returning to the backup state makes the next getWidget build a new
    	// container and a new wrapper.
    	widgetView = null;
    	widgetState = KONY_WIDGET_BACKUP;
    }
    
	@Override
	public final LuaWidget createClone() {
		NativeContainerWidget clone = new NativeContainerWidget(this);
        clone.copyProperties(this);
        Object visible = super.getTable(ATTR_WIDGET_ISVISIBLE);
        // If has visibility attribute
        if (visible != LuaNil.nil && visible != null) {
            clone.setVisibility((Boolean) visible);
        }
		return clone;
	}

	@Override
    protected final void applyProperty(Object key, Object value) {
        // No container exists in the backup state, so the call is ignored.
        if (widgetState == KONY_WIDGET_BACKUP)
            return;
        // Interning lets the == comparison match the interned attribute constant.
        String property = ((String) key).intern();
        if (property == ATTR_WIDGET_ISVISIBLE) {
            // A missing visibility value leaves the container as it is.
            if ((value == null) || (value == LuaNil.nil)) {
                return;
            }
            boolean visible = ((Boolean) value).booleanValue();
            ((RelativeLayout) container).setVisibility( toVisibility(visible) );
        } else {
            super.applyProperty(property, value);
        }
    }
	
	@Override
	public final LuaWidget getChildWidget(String s) {
		// No child widgets are tracked, so every id lookup yields null.
		return null;
	}

	@Override
	public final ArrayList getChildWidgets() {
		// Returns null rather than an empty list, so callers must check for null before iterating.
		return null;
	}

	@Override
	public final String getID() {
		return super.getTable(ATTR_WIDGET_ID).toString();
	}

	@Override
	public final LuaWidget getParent() {
		return parentWidget;
	}

	@Override
	public final Hashtable getProperties() {
		// Returns a new empty table on each call; stored values are read through getProperty
		// instead.
		return new Hashtable();
	}

	@Override
	public final Object getProperty(String s) {
		return super.getTable(s);
	}

	@Override
	public final String getType() {
		Object type = super.getTable("type");
		// Falls back to a fixed type name when the table holds no type.
		return ( type != null && type != LuaNil.nil ) ? type.toString() : "kony.ui.NativeContainer";
	}

	@Override
	public final View getWidget() {
		if (widgetView != null) {
            return widgetView;
        }
        // Only the backup state builds a view; in any other state the existing container field is
        // returned.
        if (widgetState == KONY_WIDGET_BACKUP) {
            container = new NativeContainerLayout(KonyMain.getActContext());
            Object visible = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if (visible != LuaNil.nil) {
                boolean isVisible = ((Boolean) visible).booleanValue();
                container.setVisibility( toVisibility(isVisible) );
            }
            // Set as restored
            widgetState = KONY_WIDGET_RESTORE;
            // Add in listeners after setting restored
            setWidgetEvents();
            // set UI Automation Widget Id tag
            if(KonyMain.uiAutomationEnabled){
                setWidgetID(container);
            }
            // The wrapper is created and widgetView is assigned before onCreated runs, so the
            // callback sees a built widget.
            long jsValue = KonyJSVM.createV8Object(container);
            jsObject = new KonyJSObject();
            jsObject.setJSObject(jsValue);
            widgetView = container;
            Object createdCallback = super.getTable("onCreated");
            if( createdCallback != null && createdCallback != LuaNil.nil ){
                try {
                    ((Function) createdCallback).execute(new Object[] { jsObject });
                } catch (Exception _err) {
                    if( _err instanceof LuaError ){
                        throw (LuaError) _err ;
                    } else {                	
                        throw new LuaError("Error in onCreated callback." + _err.getMessage(),
                                605);
                    }
                }
            }
        }
        widgetView = container;
        return widgetView;
	}

	@Override
	public final int getWidth() {
		// Width is always reported as 0, and the size setters below ignore their arguments.
		return 0;
	}

	@Override
	public final void handleOrientationChange(int orientation) {
		// No wrapper exists in the backup state, so the callback is skipped there; otherwise it
		// receives the wrapper and the orientation value.
		if (widgetState == KONY_WIDGET_BACKUP){
			return;
		}
		Object orientationChangeCallback = super.getTable("onOrientationChange");
		if( orientationChangeCallback != null && orientationChangeCallback != LuaNil.nil ){
	        try {
	            ((Function) orientationChangeCallback).execute(new Object[] { jsObject, orientation });
	        } catch (Exception _err) {
	            if( _err instanceof LuaError ){
	                throw (LuaError) _err ;
	            } else {                	
	                throw new LuaError("Error in onOrientationChange callback." + _err.getMessage(),
	                        605);
	            }
	        }
	    }
	}
	
	public final Object[] getCallbackArgs() {
        // The wrapper is null before getWidget builds the view and again after cleanup.
        return new Object[] { jsObject };
    }

	@Override
	public final void setEnabled(boolean flag) {
		// The value is always stored, but it reaches the container only in the restored state,
		// when the container exists.
		super.setTable(ATTR_WIDGET_SET_ENABLED, new Boolean(flag));
        if (widgetState == KONY_WIDGET_RESTORE) {
            container.setEnabled(flag);
        }
	}

	@Override
	public final void setHeight(int i) {
	}

	@Override
	public final void setWidth(int i) {
	}

	@Override
	public final void setWeight() {
	}

	@Override
	public final void setVisibility(boolean flag) {
		// Stored first, so a container built later by getWidget picks it up; it is applied at once
		// only when the widget is restored.
		super.setTable(ATTR_WIDGET_ISVISIBLE, new Boolean(flag));
        if (widgetState == KONY_WIDGET_RESTORE) {
        	container.setVisibility( toVisibility(flag) );
        }
	}

	@Override
	public final void setFontColor(Object[] aobj) {
	}

	@Override
	public final void setTable(Object key, Object val) {
		super.setTable(key, val);
        if (widgetState == KONY_WIDGET_RESTORE) {
            // The visual update is queued only while the widget is restored; in the backup state
            // the value is just kept in the table.
            postPropertyUpdate(key, val);
        }
	}

	@Override
	public final void setFocus() {
        if (widgetState == KONY_WIDGET_RESTORE) {
            // In touch mode, focus is granted only to a view that is focusable in touch mode, so
            // the flag is set briefly and then cleared, which keeps later taps from focusing the
            // container.
            container.setFocusableInTouchMode(true);
            container.requestFocus();
            container.setFocusableInTouchMode(false);
        }
	}

	@Override
	public final String toString() {
        return "NativeContainer: " + getTable(ATTR_WIDGET_ID);
	}
}
