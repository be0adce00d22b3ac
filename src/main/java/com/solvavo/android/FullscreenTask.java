/*
 * Sets the activity's decor view system UI flags on the main thread: fullscreen with sticky
 * immersive, or 0, which shows the bars.
 */
package com.solvavo.android;

import android.view.View;
import android.view.Window;

final class FullscreenTask implements Runnable
{
    private boolean fullscreen;

    FullscreenTask(final boolean goFullscreen)
    {
        this.fullscreen = goFullscreen;
    }

    @Override
    public final void run()
    {
        int flags = 0;
        if (fullscreen)
        {
            flags = (View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }


        final KonyMain activityContext = KonyMain.getActContext();
        if (activityContext != null)
        {
            final Window window = activityContext.getWindow();
            if (window != null)
            {
                final View mainView = window.getDecorView();
                if (mainView != null)
                {
                    // This replaces the whole flag set, so it also clears flags written by
                    // SystemUiFlagTask; whichever task runs last wins.
                    mainView.setSystemUiVisibility(flags);
                }
            }
        }
    }
}
