/*
 * Describes one background layer as a colour string or a style name, chosen by backgroundType,
 * with optional padding. It turns this into a drawable when BackgroundProvider builds its ripple.
 */
package app.animation;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.solvavo.api.ui.ColorUtils;
import com.solvavo.api.ui.WidgetStyle;

final class LayerSpec
{

  private BackgroundProvider owner;
  String background;
  int backgroundType;
  Rect padding;

  public LayerSpec(BackgroundProvider backgroundprovider, String s, int i, boolean flag, Rect rect)
  {
    owner = backgroundprovider;
    background = s;
    backgroundType = i;
    padding = rect;
  }

  public final Drawable createDrawable()
  {
    Drawable drawable = null;
    // Type 0 parses background as a colour and type 1 looks it up as a style name; any other type,
    // or a missing style, yields null.
    if(backgroundType == 0)
    {
      drawable = new PaddedColorDrawable(owner, ColorUtils.parseColor(background));
      ((PaddedColorDrawable)drawable).setPadding(padding);
    } else
    if(backgroundType == 1)
    {
      WidgetStyle widgetstyle = ThemeManager.lookupStyle(background);
      if(widgetstyle != null)
        drawable = widgetstyle.createBackgroundDrawable();
      // Padding reaches a style drawable only when that drawable is a PaddedDrawable.
      if(drawable instanceof PaddedDrawable)
        ((PaddedDrawable)drawable).setPadding(padding);
    }
    return drawable;
  }
}
