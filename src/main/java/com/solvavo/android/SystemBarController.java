/*
 * Keeps app-wide overrides for the status bar color, navigation bar color, fullscreen and system
 * UI flags, and turns them into main-thread tasks. Each set or clear call updates the stored value
 * and its mask bit, then asks the current form, if there is one, to re-apply that setting. The
 * refresh methods pick the override when its bit is set and otherwise the default. The low-level
 * setters post StatusBarColorTask, NavigationBarColorTask, FullscreenTask or SystemUiFlagTask. All
 * state is static.
 */
package com.solvavo.android;

import android.os.Build;

import com.solvavo.api.ui.Form;

public final class SystemBarController
{
    /**
     * 
     * Status bar color used in refreshStatusBarColor when no override is set
     */
    private static int defaultStatusBarColor = 0;
    /**
     * 
     * Navigation bar color used in refreshNavigationBarColor when no override is set
     */
    private static int defaultNavigationBarColor = 0;

    /**
     * Status bar color;
     */
    private static int statusBarColor = 0;
    /**
     * Navigation bar color;
     */
    private static int navigationBarColor = 0;
    /**
     * Style index for the setSystemUiVisibility() call;
     */
    private static int systemUiFlags = 0;
    /**
     * Fullscreen flag;
     */
    private static boolean fullscreen = false;
    /**
     * Marks whether a status bar color override is set;
     */
    private static int statusBarOverrideMask = 0;
    /**
     * Marks whether a fullscreen override is set;
     */
    private static int fullscreenOverrideMask = 0;
    /**
     * Marks whether a navigation bar color override is set;
     */
    private static int navigationBarOverrideMask = 0;
    /**
     * Marks whether a system UI flags override is set;
     */
    private static int systemUiOverrideMask = 0;
    

    static void setDefaultStatusBarColor(final int color)
    {
        defaultStatusBarColor = color;
    }

    static void setDefaultNavigationBarColor(final int color)
    {
        defaultNavigationBarColor = color;
    }

    public static void setStatusBarColorOverride(final int color)
    {
        statusBarColor = color;
        // Each override has its own mask field with a distinct bit (1, 2, 4, 8), and each test
        // compares against that same bit.
        statusBarOverrideMask |= 1;
        final Form currentForm = Form.getCurrentForm();
        if (currentForm != null)
        {
            currentForm.applyStatusBarColor();
        }
    }

    public static void clearStatusBarColorOverride()
    {
        // Clearing also zeroes the stored color, so a later refresh falls back to
        // defaultStatusBarColor.
        statusBarColor = 0;
        statusBarOverrideMask &= ~(1);
        final Form currentForm = Form.getCurrentForm();
        if (currentForm != null)
        {
            currentForm.applyStatusBarColor();
        }
    }

    public static void setNavigationBarColorOverride(final int color)
    {
        navigationBarColor = color;
        navigationBarOverrideMask |= 2;
        final Form currentForm = Form.getCurrentForm();
        if (currentForm != null)
        {
            currentForm.applyNavigationBarColor();
        }
    }

    public static void clearNavigationBarColorOverride()
    {
        navigationBarColor = 0;
        navigationBarOverrideMask &= ~(2);
        final Form currentForm = Form.getCurrentForm();
        if (currentForm != null)
        {
            currentForm.applyNavigationBarColor();
        }
    }

    public static void setFullscreenOverride(final boolean shouldItBeFullscreen)
    {
        fullscreen = shouldItBeFullscreen;
        fullscreenOverrideMask |= 4;
        final Form currentForm = Form.getCurrentForm();
        if (currentForm != null)
        {
            currentForm.applyFullscreen();
        }
    }

    public static void clearFullscreenOverride()
    {
        fullscreen = false;
        fullscreenOverrideMask &= ~(4);
        final Form currentForm = Form.getCurrentForm();
        if (currentForm != null)
        {
            currentForm.applyFullscreen();
        }
    }

    /**
     * flags is a style index that SystemUiFlagTask maps to View flags, not a raw flag value.
     */
    public static void setSystemUiFlagsOverride(final int flags)
    {
        systemUiFlags = flags;
        systemUiOverrideMask |= 8;
        final Form currentForm = Form.getCurrentForm();
        if (currentForm != null)
        {
            currentForm.applySystemUiFlags();
        }
    }

    public static void clearSystemUiFlagsOverride()
    {
        systemUiFlags = 0 ;
        systemUiOverrideMask &= (~8);
        final Form currentForm = Form.getCurrentForm();
        if (currentForm != null)
        {
            currentForm.applySystemUiFlags();
        }
    }

    /**
     * Example: after setStatusBarColorOverride(c) the mask is 1, so 1 & 1 == 1 picks c; after the
     * clear the mask is 0 and the default is used. Below API 21 nothing is posted.
     */
    public static void refreshStatusBarColor()
    {
        if (KonyMain.mSDKVersion >= 21)
        {
            setStatusBarColor(((statusBarOverrideMask & 1) == 1) ? statusBarColor : defaultStatusBarColor);
        }
    }

    public static void refreshNavigationBarColor()
    {
        if (KonyMain.mSDKVersion >= 21)
        {
            setNavigationBarColor(((navigationBarOverrideMask & 2) == 2) ? navigationBarColor : defaultNavigationBarColor);
        }
    }

    /**
     * Unlike the other refresh methods, this applies nothing when no override is set, so flags
     * applied earlier stay on the decor view.
     */
    public static void refreshSystemUiFlags()
    {
        if (KonyMain.mSDKVersion >= 14)
        {
            if ((systemUiOverrideMask & 8) == 8)
            {
                applySystemUiFlags(systemUiFlags);
            }
        }
    }

    /**
     * With no override this posts applyFullscreen(false), which sets the decor view flags to 0 and
     * so also drops any system UI flags.
     */
    public static void refreshFullscreen()
    {
        if (KonyMain.mSDKVersion >= 19)
        {
            applyFullscreen(((fullscreenOverrideMask & 4) == 4) ? fullscreen : false);
        }
    }

    /**
     * Posts from API 21 whatever color it is given; overrides are only consulted by the refresh
     * methods.
     */
    public static void setStatusBarColor(final int color)
    {
        if (KonyMain.mSDKVersion >= 21)
        {
            KonyMain.runOnMainThread(new StatusBarColorTask(color));
        }
    }

    public static void setNavigationBarColor(final int color)
    {
        if (KonyMain.mSDKVersion >= 21)
        {
            KonyMain.runOnMainThread(new NavigationBarColorTask(color));
        }
    }

    public static void applyFullscreen(final boolean shouldItBeFullscreen)
    {
        if (KonyMain.mSDKVersion >= 19)
        {
            KonyMain.runOnMainThread(new FullscreenTask(shouldItBeFullscreen));
        }
    }

    /**
     * Reads Build.VERSION.SDK_INT directly, not KonyMain.mSDKVersion, and hands it to the task,
     * which uses it to drop flags newer than the device supports.
     */
    public static void applySystemUiFlags(final int flags)
    {
        final int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= 14)
        {
            KonyMain.runOnMainThread(new SystemUiFlagTask(flags, sdkVersion));
        }
    }
}
