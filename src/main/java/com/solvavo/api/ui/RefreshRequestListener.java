/*
 * Callback with no arguments, used to ask for a refresh.
 */
package com.solvavo.api.ui;

public interface RefreshRequestListener {
   void onRefresh();
}
