/*
 * Turns a Lua table of background settings into a RippleDrawable on API 21 and later. The
 * constructor reads the ripple colours and splits the "contentLayers" entries into ordinary layers
 * and at most one mask layer. Each of these is a LayerSpec whose padding the widget converts to
 * screen pixels, and the constructor also maps "paddingMode". buildDrawable then asks each
 * LayerSpec for its drawable and combines content, mask and a colour state list. create returns
 * null on older platforms, so callers must cope with having no provider.
 */
package app.animation;

import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import com.solvavo.api.ui.ColorUtils;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public final class BackgroundProvider
{

  /**
   * Two colours, matched by index to the two state sets in buildDrawable; this stays null when
   * "rippleColor" is neither a string nor a table.
   */
  private int rippleColors[];
  private ArrayList layers;
  private LayerSpec maskLayer;
  private int paddingMode;

  private BackgroundProvider(Hashtable hashtable, LuaWidget luawidget)
  {
    int i = 0;
    layers = new ArrayList();
    Object obj = hashtable.get("rippleColor");
    if(obj instanceof String)
    {
      int j = ColorUtils.parseColor(obj);
      rippleColors = (new int[] {
        j, j
      });
    } else
    if(obj instanceof LuaTable)
    {
      Hashtable hashtable2 = ((LuaTable)obj).map;
      int k = ColorUtils.parseColor(hashtable2.get("normal"));
      int j = ColorUtils.parseColor(hashtable2.get("pressed"));
      // Index 0 holds the "pressed" colour and index 1 the "normal" colour; a single string puts
      // the same colour in both slots.
      rippleColors = (new int[] {
        j, k
      });
    }
    Object obj2 = hashtable.get("contentLayers");
    if(obj2 != null && obj2 != LuaNil.nil)
    {
      // Entries are expected to be tables. A missing "backgroundType" means 0, and a missing
      // "mask" or "paddingInPixel" means false.
      Vector vector = ((LuaTable)obj2).list;
      int k1 = vector.size();
      int l1 = 0;
      while(l1 < k1)
      {
        Hashtable hashtable1 = ((LuaTable)vector.get(l1)).map;
        Object obj3 = hashtable1.get("background");
        String s = null;
        if(obj3 != null)
          s = (String)obj3;
        Object obj4 = hashtable1.get("backgroundType");
        int i2 = 0;
        if(obj4 != null)
          i2 = ((Double)obj4).intValue();
        Object obj5 = hashtable1.get("mask");
        boolean flag = false;
        if(obj5 != null)
          flag = ((Boolean)obj5).booleanValue();
        Object obj6 = hashtable1.get("padding");
        LuaTable luatable = null;
        if(obj6 != null)
          luatable = (LuaTable)obj6;
        Object obj7 = hashtable1.get("paddingInPixel");
        boolean flag1 = false;
        if(obj7 != null)
          flag1 = ((Boolean)obj7).booleanValue();
        Rect rect = null;
        if(luatable != null)
        {
          // The four converted values become the left, top, right and bottom of the padding Rect,
          // in that order.
          int ai[] = luawidget.convertToScreenPixels(luatable, luawidget.getParent(), flag1);
          rect = new Rect(ai[0], ai[1], ai[2], ai[3]);
        }
        LayerSpec layerspec;
        if(flag)
        {
          // Only one mask layer is kept; later mask entries overwrite it
          if(maskLayer != null)
          {
            maskLayer.background = s;
            maskLayer.backgroundType = i2;
            maskLayer.padding = rect;
          } else
          {
            maskLayer = new LayerSpec(this, s, i2, flag, rect);
          }
        } else
        {
          layerspec = new LayerSpec(this, s, i2, flag, rect);
          layers.add(layerspec);
        }
        l1++;
      }
    }
    // A "paddingMode" of 2 selects 0, LayerDrawable's nest mode. Any other value, including a
    // missing one, selects 1, its stack mode.
    Object obj1 = hashtable.get("paddingMode");
    if(obj1 != null && obj1 != LuaNil.nil)
      i = ((Double)obj1).intValue();
    else
      i = 1;
    if(i == 2)
      paddingMode = 0;
    else
      paddingMode = 1;
  }

  public static BackgroundProvider create(Hashtable hashtable, LuaWidget luawidget)
  {
    if(Build.VERSION.SDK_INT < 21)
      return null;
    else
      return new BackgroundProvider(hashtable, luawidget);
  }

  public final Drawable buildDrawable()
  {
    if(Build.VERSION.SDK_INT < 21)
      return null;
    Object obj = null;
    int i = layers.size();
    // With no layers the ripple has no content, and one layer is used as it is. Several layers are
    // stacked in list order in a LayerDrawable, with the first at the bottom.
    if(i > 0)
    {
      if(i == 1)
      {
        obj = ((LayerSpec)layers.get(0)).createDrawable();
      } else
      {
        Drawable drawable[] = new Drawable[i];
        for(int j = 0; j < i; j++)
          drawable[j] = ((LayerSpec)layers.get(j)).createDrawable();

        obj = new LayerDrawable(drawable);
      }
    }
    // Without ripple colours, both state sets get colour 0.
    ColorStateList colorstatelist = new ColorStateList(new int[][] {
      new int[] {
        0x10100a7
      }, new int[] {
        0x101009e
      }
    }, rippleColors != null ? rippleColors : new int[2]);
    Object obj1 = null;
    if(maskLayer != null)
      obj1 = maskLayer.createDrawable();
    // A null mask is allowed; when a mask layer exists, it bounds where the ripple is drawn.
    RippleDrawable rippledrawable = new RippleDrawable(colorstatelist, ((Drawable) (obj)), ((Drawable) (obj1)));
    rippledrawable.setPaddingMode(paddingMode);
    return rippledrawable;
  }
}
