package com.solvavo.api.ui;

/**
 * Callback receiving a string and a boolean value.
 */
public interface BooleanCallback {
   /**
    * Receives a string key together with a boolean value.
    */
   void onImageLoaded(String key, boolean value);
}
