package com.solvavo.android;

import android.view.Window;

final class StatusBarColorTask implements Runnable
{
    private int color;
  
    StatusBarColorTask(final int color)
    {
        this.color = color;
    }
  
    @Override
    public final void run()
    {
        // The activity may be gone when the task runs; then the color is dropped.
        final KonyMain activityContext = KonyMain.getActContext();
 
        if (activityContext != null)
        {
            final Window window = activityContext.getWindow();
            
            if (window != null) 
            {
                // Integer.MIN_VALUE is bit 31, the window flag that lets the app draw the system
                // bar background; setStatusBarColor has no effect without it.
                window.addFlags(Integer.MIN_VALUE);
                window.setStatusBarColor(color);
            }
        }
    }
}
