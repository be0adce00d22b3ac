/*
 * Item animator for a sectioned list widget. It creates add, move and remove animation tasks for
 * row holders, applies Lua-defined animations to rows and reports row animation events to a Lua
 * callback. animationType records whether the last task created was an add (0) or a remove (1),
 * and createMoveAnimation checks it together with callback. When a callback is set, applyAnimation
 * only notifies it. The callback receives the widget, an event code, the row's indices and the
 * indices of the first and last visible rows, all mapped through the WidgetTree.
 */
package app.animation;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

final class SectionItemAnimator extends BaseItemAnimator
{

  /**
   * Lua function called by notifyRowAnimation; null means no notifications are sent.
   */
  private Object callback;
  private WidgetTree indexMapper;
  /**
   * Stays -1 until an add or remove task is created.
   */
  int animationType;
  private final RefreshAction widget;
  private final RecyclerView view;
  private static String sectionIndexKey = "sectionIndex";
  private static String rowIndexKey = "rowIndex";
  ValueAnimator animator;

  public SectionItemAnimator(LuaWidget luawidget, RecyclerView recyclerview, WidgetTree widgettree)
  {
    animator = null;
    callback = null;
    animationType = -1;
    widget = (RefreshAction)luawidget;
    indexMapper = widgettree;
    view = recyclerview;
    setSupportsChangeAnimations(false);
  }

  public static void animateRows(Vector vector, LuaTable luatable)
  {
    // Expects "animation" to hold "definition", "callbacks" and "config"; an explicit nil
    // definition raises LuaError 11001.
    Object obj = luatable.getTable("animation");
    if(obj != null && obj != LuaNil.nil)
    {
      Object obj1 = ((LuaTable)obj).getTable("definition");
      if(obj1 == LuaNil.nil)
        throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
      Object obj2 = ((LuaTable)obj).getTable("callbacks");
      Object obj3 = ((LuaTable)obj).getTable("config");
      if(vector.size() > 0)
      {
        WidgetAnimator awidgetanimator[] = new WidgetAnimator[vector.size()];
        int i = 0;
        // Each row's animation is prepared without starting, so that all of them start at once
        // through playTogether. Entries that are neither holders nor widgets leave a null slot in
        // the array.
        for(Object obj4 : vector)
        {
          if(obj4 instanceof WidgetViewHolder)
          {
            WidgetViewHolder widgetviewholder = (WidgetViewHolder)obj4;
            widgetviewholder.widgetHolder.setAnimation(obj1, obj3, obj2, false);
            widgetviewholder.widgetHolder.applyAnimationButDontStart();
            widgetviewholder.cachedPosition = 5;
            awidgetanimator[i] = widgetviewholder.widgetHolder.getAnimationObject();
          } else
          if(obj4 instanceof LuaWidget)
          {
            LuaWidget luawidget = (LuaWidget)obj4;
            luawidget.setAnimation(obj1, obj3, obj2, false);
            luawidget.applyAnimationButDontStart();
            awidgetanimator[i] = luawidget.getAnimationObject();
          }
          // Callbacks are attached to the first row only
          obj2 = null;
          i++;
        }

        AnimationBuilder.playTogether(awidgetanimator);
      }
    }
  }

  static void startTaskAnimator(SectionItemAnimator sectionitemanimator, AnimationTask animationtask, ValueAnimator valueanimator, ItemAnimatorListener taskanimatorlistener)
  {
    // No property values are given, so nothing on the view changes. The animator only copies the
    // duration, start delay and repeat count of valueanimator, so that the listener is called on
    // that timing.
    ObjectAnimator objectanimator = ObjectAnimator.ofPropertyValuesHolder(animationtask.holder.itemView);
    objectanimator.setDuration(valueanimator.getDuration());
    objectanimator.addListener(taskanimatorlistener);
    objectanimator.setStartDelay(valueanimator.getStartDelay());
    objectanimator.setRepeatCount(valueanimator.getRepeatCount());
    objectanimator.start();
  }

  @Override
  public final ItemAnimationTask createAddAnimation(WidgetViewHolder widgetviewholder)
  {
    View view1 = widgetviewholder.itemView;
    animationType = 0;
    return new AddItemAnimation(this, widgetviewholder);
  }

  @Override
  public final RowAnimationTask createMoveAnimation(WidgetViewHolder widgetviewholder, int i, int j, int k, int l)
  {
    View view1 = widgetviewholder.itemView;
    int i1;
    // Offsets are i - k and j - l, each floored at 0; for example, i=0, k=0, j=300, l=100 gives a
    // translation of (0, 200).
    if(i - k > 0)
      i1 = i - k;
    else
      i1 = 0;
    int j1;
    if(j - l > 0)
      j1 = j - l;
    else
      j1 = 0;
    // No move task is made while a callback is set and the last task created was an add.
    if(callback == null || animationType != 0)
    {
      view1.setTranslationX(i1);
      view1.setTranslationY(j1);
      return new MoveItemAnimation(this, widgetviewholder, view1);
    } else
    {
      return null;
    }
  }

  public final void applyAnimation(Object obj, WidgetViewHolder widgetviewholder)
  {
    // With a callback set, the Lua animation is ignored and only event code 3 is reported.
    if(callback != null)
    {
      notifyRowAnimation(widgetviewholder, 3);
    } else
    if(obj != null)
    {
      Object obj1 = ((LuaTable)obj).getTable("definition");
      Object obj2 = ((LuaTable)obj).getTable("callbacks");
      Object obj3 = ((LuaTable)obj).getTable("config");
      widgetviewholder.widgetHolder.setAnimation(obj1, obj3, obj2, false);
      widgetviewholder.widgetHolder.applyAnimationButDontStart();
      WidgetAnimator widgetanimator = widgetviewholder.widgetHolder.getAnimationObject();
      widgetviewholder.cachedPosition = 3;
      // getAnimationObject may return null, in which case nothing is played.
      if(widgetanimator != null)
      {
        WidgetAnimator awidgetanimator[] = new WidgetAnimator[1];
        awidgetanimator[0] = widgetanimator;
        AnimationBuilder.playTogether(awidgetanimator);
      }
    }
  }

  final void notifyRowAnimation(WidgetViewHolder widgetviewholder, int i)
  {
    if(callback != null)
    {
      LuaTable luatable;
      // Row indices come from extraData when present; otherwise the adapter position is mapped to
      // a section and row. A position that cannot be mapped cancels the notification, and an empty
      // mapping leaves the table empty.
      if(widgetviewholder.extraData == null)
      {
        luatable = new LuaTable();
        int j = widgetviewholder.getAdapterPosition();
        int ai[] = indexMapper.flatToPosition(j);
        if(ai == null)
          return;
        if(ai.length > 0)
        {
          luatable.setTable(sectionIndexKey, new Double((double)ai[0]));
          luatable.setTable(rowIndexKey, new Double((double)ai[1]));
        }
      } else
      {
        luatable = widgetviewholder.extraData;
      }
      LuaTable luatable1 = null;
      if(view.getLayoutManager() != null)
      {
        // Position -1 means there is no visible item, and the table then stays null.
        int k = ((LinearLayoutManager)view.getLayoutManager()).findFirstVisibleItemPosition();
        int ai1[] = null;
        if(k != -1)
          ai1 = indexMapper.flatToPosition(k);
        if(ai1 != null)
        {
          luatable1 = new LuaTable(2, 0);
          luatable1.setTable(sectionIndexKey, new Double((double)ai1[0]));
          luatable1.setTable(rowIndexKey, new Double((double)ai1[1]));
        }
      }
      LuaTable luatable2 = null;
      if(view.getLayoutManager() != null)
      {
        int l = ((LinearLayoutManager)view.getLayoutManager()).findLastVisibleItemPosition();
        int ai2[] = null;
        if(l != -1)
          ai2 = indexMapper.flatToPosition(l);
        if(ai2 != null)
        {
          luatable2 = new LuaTable(2, 0);
          luatable2.setTable(sectionIndexKey, new Double((double)ai2[0]));
          luatable2.setTable(rowIndexKey, new Double((double)ai2[1]));
        }
      }
      // The callback runs only when both visible-row tables exist, and any exception it throws is
      // discarded.
      if(luatable1 != null && luatable2 != null)
        try
        {
          ((Function)callback).execute(new Object[] {
            widget, new Double(i), luatable, luatable1, luatable2
          });
          return;
        }
        catch(Exception exception)
        {
          return;
        }
    }
  }

  public final void setCallback(Object obj)
  {
    callback = obj;
  }

  @Override
  public final SectionAnimationTask createRemoveAnimation(WidgetViewHolder widgetviewholder)
  {
    View view1 = widgetviewholder.itemView;
    animationType = 1;
    return new RemoveItemAnimation(this, widgetviewholder);
  }

  @Override
  public final void prepareAdd(WidgetViewHolder widgetviewholder)
  {
    // Rows with a style or a state begin fully transparent before their add animation.
    if(widgetviewholder.rowStyle != null || widgetviewholder.rowState != null)
      widgetviewholder.itemView.setAlpha(0.0F);
  }

  @Override
  public final void resetMove(WidgetViewHolder widgetviewholder)
  {
    // Clears the translation set by createMoveAnimation.
    View view1 = widgetviewholder.itemView;
    view1.setTranslationX(0.0F);
    view1.setTranslationY(0.0F);
  }

}
