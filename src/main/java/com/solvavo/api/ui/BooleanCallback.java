package com.solvavo.api.ui;

/**
 * Callback receiving a string and a boolean value.
 */
public interface BooleanCallback {
   /**
    * Receives a string key together with a boolean value.
    */
   void invoke(String key, boolean value);
}
