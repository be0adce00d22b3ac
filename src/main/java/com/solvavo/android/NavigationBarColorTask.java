/*
 * Applies a navigation bar color to the activity window, doing nothing if the activity or its
 * window is missing.
 */
package com.solvavo.android;

import android.view.Window;

final class NavigationBarColorTask implements Runnable
{
    private int color;
  
    NavigationBarColorTask(final int color)
    {
        this.color = color;
    }
  
    @Override
    public final void run()
    {
        final KonyMain activityContext = KonyMain.getActContext();
        
        if (activityContext != null)
        {
            final Window window = activityContext.getWindow();
            
            if (window != null) 
            {
                // Integer.MIN_VALUE is only the top bit, so this adds that single window flag
                // before the color is set.
                window.addFlags(Integer.MIN_VALUE);
                window.setNavigationBarColor(color);
            }
        }
    }
}
