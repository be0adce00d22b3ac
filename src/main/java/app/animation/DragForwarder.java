/*
 * TouchListener that passes every touch event it receives to the FlexWidget's drag handling.
 */
package app.animation;

import android.view.MotionEvent;

final class DragForwarder
  implements TouchListener
{

  private FlexWidget widget;

  DragForwarder(FlexWidget flexwidget)
  {
    widget = flexwidget;
  }

  @Override
  public final void handleTouch(MotionEvent motionevent)
  {
    widget.handleDragEvent(motionevent);
  }
}
