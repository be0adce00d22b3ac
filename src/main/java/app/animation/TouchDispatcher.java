/*
 * Touch listener for a FlexWidget that sends every event except ACTION_DOWN to the widget's drag
 * handling. It then feeds the event to each gesture and scale detector stored in the widget's
 * two-level SparseArray maps. It returns false, so the view's own touch handling still receives
 * the event.
 */
package app.animation;

import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.solvavo.api.ui.GestureHandler;
import com.solvavo.api.ui.ScaleGestureHandler;

final class TouchDispatcher
  implements android.view.View.OnTouchListener
{

  private FlexWidget widget;

  TouchDispatcher(FlexWidget flexwidget)
  {
    widget = flexwidget;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent motionevent)
  {
    // Action 0 is MotionEvent.ACTION_DOWN; it skips the drag handler but still reaches the
    // detectors.
    if(motionevent.getAction() != 0)
      widget.handleDragEvent(motionevent);
    // The outer sizes are read once, before the loops run.
    int k = widget.gestureTrackers.size();
    int i = widget.scaleTrackers.size();
    for(int j = 0; j < k; j++)
    {
      SparseArray sparsearray1 = (SparseArray)widget.gestureTrackers.valueAt(j);
      for(int i1 = 0; i1 < sparsearray1.size(); i1++)
      {
        GestureHandler gesturehandler = (GestureHandler)sparsearray1.valueAt(i1);
        gesturehandler.detector.onTouchEvent(motionevent);
      }

    }

    for(int l = 0; l < i; l++)
    {
      SparseArray sparsearray = (SparseArray)widget.scaleTrackers.valueAt(l);
      for(int j1 = 0; j1 < sparsearray.size(); j1++)
      {
        ScaleGestureHandler itemanimation = (ScaleGestureHandler)sparsearray.valueAt(j1);
        itemanimation.detector.onTouchEvent(motionevent);
      }

    }

    return false;
  }
}
