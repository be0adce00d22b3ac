package com.solvavo.api.ui;

/** 
 * Handler interface for the Toggled events.
 */
public interface BooleanListener
{
  /**
   * Called with the new toggle state after the control changes.
   */
  void onToggled(boolean b);
}
