package com.solvavo.api.ui;

/**
 * Callback with no arguments, fired to ask for a refresh.
 */
public interface RefreshListener2 {
   void onRefresh();
}
