/*
 * Maps a view type code to a new container widget: TYPE_URL gives a FlipLayout, TYPE_BASIC an
 * ImageGallery, and TYPE_SCALED depends on the SDK level.
 */
package com.solvavo.api.ui;

import android.content.Context;

import com.solvavo.android.KonyMain;

public final class ViewFactory {
   public static int TYPE_BASIC = 1;
   public static int TYPE_URL = 2;
   public static int TYPE_PLAIN = 3;
   public static int TYPE_SCALED = 4;

   public static ContainerApi createView(Context context, int type) {
      ContainerApi view = null;
      if(type == TYPE_URL) {
         view = new FlipLayout(context);
      } else if(type == TYPE_BASIC) {
         view = new ImageGallery(context);
      } else if(type == TYPE_SCALED) {
         // From SDK 7 up an ImageListView is used; below that, an ImageGallery set to transform
         // mode TYPE_SCALED takes its place.
         if(KonyMain.mSDKVersion >= 7) {
            view = new ImageListView(context);
         } else {
            view = new ImageGallery(context);
            ((ImageGallery)view).setTransformMode(TYPE_SCALED);
         }
      } else {
         // Any type not listed above, including TYPE_PLAIN, gets a PlainImageStrip.
         view = new PlainImageStrip(context);
      }

      return view;
   }
}
