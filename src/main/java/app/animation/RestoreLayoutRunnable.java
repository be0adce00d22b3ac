/*
 * When run, requests a layout of the FlexWidget's content view, but only if the widget's state is
 * still the restore state.
 */
package app.animation;

import com.solvavo.api.ui.LuaWidget;

final class RestoreLayoutRunnable
  implements Runnable
{

  private FlexWidget widget;

  RestoreLayoutRunnable(FlexWidget flexwidget)
  {
    widget = flexwidget;
  }

  @Override
  public final void run()
  {
    if(widget.widgetState == LuaWidget.KONY_WIDGET_RESTORE)
      widget.contentView.requestLayout();
  }
}
