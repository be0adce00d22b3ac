/*
 * Maps a style index to a combination of View system UI flags and applies it to the activity's
 * decor view on the main thread. Each index selects fixed bits from low profile (1), hide
 * navigation (2), fullscreen (4), layout stable (256), immersive (2048) and immersive sticky
 * (4096). Indexes whose flags need a newer platform fall back to 0 when sdkVersion is too low. The
 * result replaces the decor view's whole flag set.
 */
package com.solvavo.android;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.Window;

final class SystemUiFlagTask implements Runnable 
{
    /**
     * Expected in 0–19; any other value matches no case and leaves flags at 0.
     */
    private int styleIndex; 
    /**
     * The platform level the flags are checked against; SystemBarController passes
     * Build.VERSION.SDK_INT.
     */
    private int sdkVersion;
    
    
    SystemUiFlagTask(final int styleIndex,final int theAndroidVersion) 
    {
        this.styleIndex = styleIndex;
        this.sdkVersion = theAndroidVersion;
    }
   
    @SuppressLint("NewApi")
    @Override
    public final void run()
   {
        // 0 is the fallback for unknown indexes and for combinations the platform is too old for;
        // it is the same as index 0.
        int flags = 0; 
       
          
       switch (styleIndex) 
       {
       //SYSTEM_UI_FLAG_VISIBLE 
           case 0: 
           { 
               flags = 0;break; 
           } 
           
           //SYSTEM_UI_FLAG_LOW_PROFILE 
           case 1: 
           { 
               // Cases 1, 3 and 4 have no version check; all other non-zero cases need level 16,
               // or level 19 when they include an immersive flag.
               flags = 1; break; 
           } 
           
           // SYSTEM_UI_FLAG_FULLSCREEN 
           case 2: 
           { 
               if (sdkVersion >= 16) 
               { 
                   // Example: index 2 on level 15 leaves flags at 0, so the bars stay visible; on
                   // level 16 or later the value is 4.
                   flags = 4; 
               } 
               break; 
           } 
           // SYSTEM_UI_FLAG_HIDE_NAVIGATION 
           case 3: 
           { 
               flags = 2; break; 
           }
           // SYSTEM_UI_FLAG_HIDE_NAVIGATION and SYSTEM_UI_FLAG_FULLSCREEN 
           case 4: 
           { 
               flags = (2|4); 
               break; 
           }
           // SYSTEM_UI_FLAG_LAYOUT_STABLE and SYSTEM_UI_FLAG_FULLSCREEN 
           case 5: 
           { 
               if (sdkVersion >= 16) 
               { 
                   flags = (256|4); 
               } 
               break; 
           }
           // SYSTEM_UI_FLAG_LAYOUT_STABLE and SYSTEM_UI_FLAG_HIDE_NAVIGATION 
           case 6: 
           { 
               if (sdkVersion >= 16) 
               { 
                   flags = (256|2); 
               } 
               break; 
           }
           // SYSTEM_UI_FLAG_LAYOUT_STABLE 
           // SYSTEM_UI_FLAG_FULLSCREEN and 
           // SYSTEM_UI_FLAG_HIDE_NAVIGATION 
           case 7: 
           { 
               if (sdkVersion >= 16) 
               { 
                   // Example: index 7 gives 256 | 4 | 2 = 262 on level 16 or later, and 0 below
                   // that.
                   flags = (((256|4)|2)); 
               } 
               break; 
           }
           // SYSTEM_UI_FLAG_FULLSCREEN and IMMERSIVE 
           case 8: 
           { 
               if (sdkVersion >= 19) 
               { 
                   // Cases 8–13 combine IMMERSIVE (2048) with fullscreen, hide navigation or
                   // layout stable, and cases 14–19 use IMMERSIVE_STICKY (4096) in the same
                   // combinations.
                   flags = (4|2048); 
               } 
               break; 
           } 
           // SYSTEM_UI_FLAG_LAYOUT_STABLE, SYSTEM_UI_FLAG_FULLSCREEN and IMMERSIVE 
           case 9: 
           { 
               if (sdkVersion >= 19) 
               { 
                   flags = (4|2048|256); 
               } 
               break; 
           }
           // SYSTEM_UI_FLAG_HIDE_NAVIGATION and IMMERSIVE 
           case 10: 
           { 
               if (sdkVersion >= 19) 
               { 
                   flags = (2|2048); 
               } 
               break; 
           }
           // SYSTEM_UI_FLAG_LAYOUT_STABLE 
           // SYSTEM_UI_FLAG_HIDE_NAVIGATION and 
           // IMMERSIVE 
           case 11: 
           { 
               if (sdkVersion >= 19) 
               { 
                   flags = ((2)|(2048|256)); 
               } 
               break; 
           }
           // SYSTEM_UI_FLAG_HIDE_NAVIGATION and SYSTEM_UI_FLAG_FULLSCREEN and IMMERSIVE 
           case 12: 
           { 
               if (sdkVersion >= 19) 
               { 
                   flags = ((4|2)|2048); 
               }  
               break; 
           }
           // SYSTEM_UI_FLAG_FULLSCREEN 
           // SYSTEM_UI_FLAG_HIDE_NAVIGATION; 
           // IMMERSIVE 
           // SYSTEM_UI_FLAG_LAYOUT_STABLE 
           case 13: 
           { 
               if (sdkVersion >= 19) 
               { 
                   flags = ((((4|2)|2048)|256)); 
               } 
               break; 
           }
           // SYSTEM_UI_FLAG_FULLSCREEN and IMMERSIVE_STICKY 
           case 14: 
           { 
               if (sdkVersion >= 19) 
               { 
                   flags = (4|4096); 
               } 
               break; 
           }
           // SYSTEM_UI_FLAG_FULLSCREEN 
           // SYSTEM_UI_FLAG_LAYOUT_STABLE 
           // IMMERSIVE_STICKY 
           case 15: 
           { 
               if (sdkVersion >= 19) 
               { 
                   // Example: index 15 on level 19 gives 4 | 256 | 4096 = 4356.
                   flags = (((4|256)|4096)); 
               } 
               break; 
           } 
           // SYSTEM_UI_FLAG_HIDE_NAVIGATION 
           // IMMERSIVE_STICKY 
           case 16: 
           { 
               if (sdkVersion >= 19) 
               { 
                   flags = (2|4096); 
               } 
               break; 
           }
           // SYSTEM_UI_FLAG_LAYOUT_STABLE 
           // SYSTEM_UI_FLAG_HIDE_NAVIGATION 
           // IMMERSIVE_STICKY 
           case 17: 
           { 
               if (sdkVersion >= 19) 
               { 
                   flags = (((256|2)|4096)); 
               } 
               break; 
           }
           // SYSTEM_UI_FLAG_FULLSCREEN 
           // SYSTEM_UI_FLAG_HIDE_NAVIGATION 
           // IMMERSIVE_STICKY 
           case 18: 
           { 
               if (sdkVersion >= 19) 
               { 
                   flags = (((4|2)|4096)); 
               } 
               break; 
           }
           // SYSTEM_UI_FLAG_FULLSCREEN 
           // SYSTEM_UI_FLAG_HIDE_NAVIGATION 
           // SYSTEM_UI_FLAG_LAYOUT_STABLE 
           // IMMERSIVE_STICKY 
           case 19: 
           { 
               if (sdkVersion >= 19) 
               { 
                   // Index 19 is every bit used here except low profile and IMMERSIVE: 4 | 2 | 256
                   // | 4096 = 4358.
                   flags = ((((4|2)|256)|4096));
               }
               break; 
           }
       } 
       // The activity, window and decor view are each checked, so the task does nothing when any
       // of them is missing.
       final KonyMain activityContext = KonyMain.getActContext();
       if (activityContext != null)
       {
           final Window window = activityContext.getWindow();
           if (window != null)
           {
               final View mainView = window.getDecorView();
               if (mainView != null)
               {
                   // Passing 0 here also clears any flags set earlier, including those from
                   // FullscreenTask.
                   mainView.setSystemUiVisibility(flags);
               }
           }
       }
   }
}
