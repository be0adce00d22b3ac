/*
 * Wraps a toast message as a widget whose text and duration come from a Lua table. The constructor
 * and setTextAndShow normalise both values the same way: text is coerced to a string or falls back
 * to a single space, and duration becomes 1 only when its integer part is 1, otherwise 0. Both
 * values are kept in fields and written into the parent's table. getTable answers the two keys
 * from the fields, while show re-reads the parent's table before handing the values to
 * ToastMessage; the other methods return null or 0 or have empty bodies.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.animation.LuaValues;

import java.util.ArrayList;
import java.util.Hashtable;

public final class ToastWidget extends LuaWidget
{
    /**
     * Single space rather than an empty string is the fallback for missing or uncoercible text.
     */
    private String text = " ";
    /**
     * Only ever 0 or 1 after normalisation.
     */
    private int duration = 0;
    private String blankText = " ";
    /**
     * Built once in the constructor from the activity context and reused by every show and
     * setTextAndShow call.
     */
    private ToastMessage toast;

    public ToastWidget(LuaTable luaTable)
    {
        super(0, (luaTable != null ? luaTable.map.size() : 0), 1.0F, true);
        
        //Initialize the Toast Table
        Object textValue = luaTable.getTable("text");
        // LuaNil.nil marks an absent key; absent and uncoercible text both end as the blank text,
        // and the result is always written back so the table holds a string under "text".
        if(textValue != LuaNil.nil)
        {
            Object coerceText = LuaValues.coerceType(textValue, 2); 
            if(coerceText != null)
            {
                this.text = coerceText.toString();
            }
            //setting a blank string if text is either invalid or empty
            else{
                this.text = blankText;
            }
            super.setTable("text", this.text);
        }
        else{
            this.text = blankText;
            super.setTable("text", this.text);
        }
        
        Object durationValue = luaTable.getTable("duration");
        if(durationValue != LuaNil.nil)
        {
            // The cast below requires the non-null result of coercion with type code 1 to be a
            // Double.
            Object coerceDuration = LuaValues.coerceType(durationValue, 1); 
            if(coerceDuration == null)
            {
                this.duration = 0;
            }
            else{
                // intValue truncates toward zero, so 1.7 gives 1 and a duration of 1, 0.9 gives 0,
                // and 2.0 falls to the default branch and gives 0.
                int temp = ((Double)coerceDuration).intValue();
                switch(temp)
                {
                    case 0:
                        this.duration = 0;
                        break;
                    case 1:
                        this.duration = 1;
                        break;
                    default:
                        this.duration = 0;            
                }    
            }
        }
        //The default Value is set when the durationValue is NULL
        else{
            this.duration = 0;
        }
        // Written back in every branch, so the table holds the normalised duration even when the
        // key was absent.
        super.setTable("duration", this.duration);
                
        toast = new ToastMessage(KonyMain.getActContext());
    }

    public final String getType()
    {
        return null;
    }

    public final void setWeight()
    {
    }

    public final String getID()
    {
        return null;
    }

    public final View getWidget()
    {
        return null;
    }

   
    public final Hashtable getProperties()
    {
        return null;
    }

    public final void setEnabled(boolean flag)
    {
    }

    public final void setFocus()
    {
    }

    public final void setVisibility(boolean flag)
    {
    }

    public final void setWidth(int i)
    {
    }

    public final int getWidth()
    {
        return 0;
    }

    public final void setHeight(int i)
    {
    }

    public final void setFontColor(Object[] ac)
    {
    }

    public final LuaWidget getParent()
    {
        return null;
    }

    public final LuaWidget getChildWidget(String s)
    {
        return null;
    }

    public final ArrayList getChildWidgets()
    {
        return null;
    }

    public final Object getProperty(String s)
    {
        return null;
    }

    public final void handleOrientationChange(int i)
    {
    }
    
    /**
     * The key is cast to String, so a key of any other type throws ClassCastException. Both known
     * keys are served from the fields, with duration boxed as a Double to match the coerced form;
     * every other key goes to the parent.
     */
    public final Object getTable(Object key)
    {
        String keyName = ((String)key).intern();
        if (keyName.equals("text")) {
            return text;
        }
        else if(keyName.equals("duration"))
        {
            return new Double( this.duration );
        }

        return super.getTable(keyName);
    }
        
    public final void show()
    {
        //refresh
        this.text = super.getTable("text").toString();
        // super.getTable bypasses the override above and reads the parent's stored value, so the
        // cast relies on the table holding the duration as an Integer.
        this.duration =  ((Integer)super.getTable("duration")).intValue();
        toast.showMessage( this.text, this.duration);
    }
    
    
    /**
     * Applies the constructor's rules to new values, so a durationItem of 1.0 gives 1 and 3.0
     * gives 0, then stores them and shows the toast directly from the fields.
     */
    public final void setTextAndShow( Object textItem, Object durationItem)
    {
        String newTextItem ;
    	if (textItem != LuaNil.nil) {

            Object coerceText = LuaValues.coerceType(textItem, 2); 
            if(coerceText != null)
            {
                newTextItem = coerceText.toString();
            }
            //setting a blank string if text is either invalid or empty
            else{
                newTextItem = blankText;
            }
        }
	else{
            //setting a blank string if text is either invalid or empty
            newTextItem = blankText;
        }
        
	int newDurationItem;
	if (durationItem != LuaNil.nil) {
            Object coerceDuration = LuaValues.coerceType(durationItem, 1 ); 
            if(coerceDuration == null)
            {
                newDurationItem = 0;
            }
            else{		
                int temp = ((Double)coerceDuration).intValue();
		switch(temp)
		{
                    case 0:
			newDurationItem = 0;
			break;
                    case 1:
			newDurationItem = 1;
			break;
                    default:
			newDurationItem = 0;
		}
                
            }
	}
	else{
            //default Value is set to short;
            newDurationItem = 0;
        }
        
        // The new values go into the fields and the table, so a later show() re-reads the
        // values from this call.
        this.text = newTextItem;
        this.duration = newDurationItem;
        super.setTable("text", this.text);
        super.setTable("duration", this.duration);
        toast.showMessage( this.text, this.duration);
    }

}
