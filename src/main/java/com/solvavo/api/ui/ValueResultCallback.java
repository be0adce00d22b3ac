/*
 * Reports whether a value changed, along with the resulting value.
 */
package com.solvavo.api.ui;

public interface ValueResultCallback {
    void onResult(boolean changed, Object value); 
    
}
