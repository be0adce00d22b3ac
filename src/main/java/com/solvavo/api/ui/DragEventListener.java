/*
 * Forwards each touch event it receives to the owning data grid's handleDragEvent, so the grid
 * reacts to drags.
 */
package com.solvavo.api.ui;

import android.view.MotionEvent;

import app.animation.TouchListener;

final class DragEventListener implements TouchListener {
  private DataGridWidget owner;
  
  DragEventListener(DataGridWidget owner) {
    this.owner = owner;
  }
  
  @Override
  public final void handleTouch(MotionEvent event) {
    owner.handleDragEvent(event);
  }
}
