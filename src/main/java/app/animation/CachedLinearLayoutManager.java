/*
 * Measures a RecyclerView whose size is not fully fixed by summing the measured sizes of its items
 * along the scrolling axis. It keeps the resulting width and height so that later measure passes
 * can report them without measuring again. Zeroing height or width invalidates that cache, which
 * happens in the item add, move, remove and update callbacks, on orientation changes and when the
 * posted RelayoutRunnable runs. The cached path is not taken while an item animator is attached.
 * Each child measurement marks the child's decoration insets dirty through reflection, both before
 * and after measuring.
 */
package app.animation;

import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.reflect.Field;

public final class CachedLinearLayoutManager extends LinearLayoutManager
{

  /**
   * When true, onMeasure reuses cachedSize for every item instead of measuring children;
   * invalidateCache leaves it true.
   */
  private boolean antiFlickering;
  /**
   * Shared by all instances. Once a reflective lookup or write fails it becomes false, and
   * forceInsetsDirty stops trying.
   */
  private static boolean supportsOverscroll = true;
  private static Field mInsetsDirtyField = null;
  /**
   * Width and height of the last measured child, reused as the size of every item that is not
   * measured. While both are 0, they are seeded from the spec and defaultSize.
   */
  private final int cachedSize[] = new int[2];
  private int defaultSize;
  private final Rect decorRect = new Rect();
  final RecyclerView view;
  private int height;
  /**
   * Child index checked by the vertical measure loop; resetPosition sets it to 1 and ignores its
   * argument.
   */
  private int position;
  private int width;

  public CachedLinearLayoutManager(RecyclerView recyclerview)
  {
    super(recyclerview.getContext());
    defaultSize = 100;
    view = recyclerview;
    ViewCompat.getOverScrollMode(recyclerview);
  }

  // Marks the item decoration insets as dirty through reflection; disabled after the first failure
  private static void forceInsetsDirty(RecyclerView.LayoutParams layoutparams)
  {
    if(supportsOverscroll)
    {
      try
      {
        if(mInsetsDirtyField == null)
        {
          mInsetsDirtyField = RecyclerView.LayoutParams.class.getDeclaredField("mInsetsDirty");
          mInsetsDirtyField.setAccessible(true);
        }
        // Setting the flag makes RecyclerView recompute this child's decoration insets instead of
        // reusing stored ones.
        mInsetsDirtyField.set(layoutparams, Boolean.valueOf(true));
      }
      catch(NoSuchFieldException nosuchfieldexception)
      {
        supportsOverscroll = false;
      }
      catch(IllegalAccessException illegalaccessexception)
      {
        supportsOverscroll = false;
      }
    }
  }

  private void measureChild(RecyclerView.Recycler recycler, int i, int j, int k, int ai[])
  {
    View child;
    try
    {
      child = view.getChildAt(i);
      // A child at index i that is bound to another layout position is left alone, and ai keeps
      // its previous values.
      if(child != null && view.getChildViewHolder(child) != null && view.getChildViewHolder(child).getLayoutPosition() != i)
      {
        return;
      }
      if(child == null)
        child = recycler.getViewForPosition(i);
    }
    catch(IndexOutOfBoundsException indexoutofboundsexception)
    {
      // Positions that the recycler cannot supply are skipped the same way, leaving ai unchanged.
      return;
    }
    RecyclerView.LayoutParams layoutparams = (RecyclerView.LayoutParams)child.getLayoutParams();
    // Padding, margins and decoration insets together count as space already used when the child
    // specs are built.
    int l = getPaddingLeft() + getPaddingRight();
    int i1 = getPaddingTop() + getPaddingBottom();
    int j1 = layoutparams.leftMargin + layoutparams.rightMargin;
    int k1 = layoutparams.topMargin + layoutparams.bottomMargin;
    forceInsetsDirty(layoutparams);
    calculateItemDecorationsForChild(child, decorRect);
    int l1 = getRightDecorationWidth(child) + getLeftDecorationWidth(child);
    int i2 = getTopDecorationHeight(child) + getBottomDecorationHeight(child);
    int j2 = android.support.v7.widget.RecyclerView.LayoutManager.getChildMeasureSpec(j, l + j1 + l1, layoutparams.width, canScrollHorizontally());
    k = android.support.v7.widget.RecyclerView.LayoutManager.getChildMeasureSpec(k, i1 + k1 + i2, layoutparams.height, canScrollVertically());
    child.measure(j2, k);
    // Reported sizes include decoration insets and margins, so summing them gives the space each
    // item takes in the list.
    ai[0] = getDecoratedMeasuredWidth(child) + layoutparams.leftMargin + layoutparams.rightMargin;
    ai[1] = getDecoratedMeasuredHeight(child) + layoutparams.bottomMargin + layoutparams.topMargin;
    forceInsetsDirty(layoutparams);
  }

  private void scheduleRelayout()
  {
    // This happens only without an item animator. The request is posted so it runs after the
    // current item callback returns, and height 0 forces the next onMeasure to measure again.
    if(view.getItemAnimator() == null)
    {
      height = 0;
      RelayoutRunnable relayoutrunnable = new RelayoutRunnable(this);
      view.post(relayoutrunnable);
    }
  }

  public final void resetPosition(boolean flag)
  {
    position = 1;
  }

  public final void invalidateCache()
  {
    antiFlickering = false;
    antiFlickering = true;
    if(defaultSize != 100)
    {
      defaultSize = 100;
      requestLayout();
    }
  }

  @Override
  public final void onItemsAdded(RecyclerView recyclerview, int i, int j)
  {
    super.onItemsAdded(recyclerview, i, j);
    scheduleRelayout();
  }

  @Override
  public final void onItemsMoved(RecyclerView recyclerview, int i, int j, int k)
  {
    super.onItemsMoved(recyclerview, i, j, k);
    scheduleRelayout();
  }

  @Override
  public final void onItemsRemoved(RecyclerView recyclerview, int i, int j)
  {
    super.onItemsRemoved(recyclerview, i, j);
    scheduleRelayout();
  }

  @Override
  public final void onItemsUpdated(RecyclerView recyclerview, int i, int j)
  {
    super.onItemsUpdated(recyclerview, i, j);
    scheduleRelayout();
  }

  @Override
  public final void onItemsUpdated(RecyclerView recyclerview, int i, int j, Object obj)
  {
    super.onItemsUpdated(recyclerview, i, j, obj);
    scheduleRelayout();
  }

  @Override
  public final void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int i, int j)
  {
    int k = android.view.View.MeasureSpec.getMode(i);
    int l = android.view.View.MeasureSpec.getMode(j);
    int i1 = android.view.View.MeasureSpec.getSize(i);
    int j1 = android.view.View.MeasureSpec.getSize(j);
    boolean flag;
    boolean flag1;
    boolean flag2;
    boolean flag3;
    // flag and flag1 mean that the width or height has a bound (its mode is not UNSPECIFIED, which
    // is 0); flag2 and flag3 mean that the mode is EXACTLY.
    if(k != 0)
      flag = true;
    else
      flag = false;
    if(l != 0)
      flag1 = true;
    else
      flag1 = false;
    if(k == 0x40000000)
      flag2 = true;
    else
      flag2 = false;
    if(l == 0x40000000)
      flag3 = true;
    else
      flag3 = false;
    int k1 = state.getItemCount();
    int l1 = getItemCount();
    int i2 = view.getChildCount();
    // Unbounded spec of size 0, given to children along the scrolling axis so they take their
    // natural length.
    int j2 = android.view.View.MeasureSpec.makeMeasureSpec(0, 0);
    // When both sides are exact, no item sizes are needed, so the cache is left as it is.
    if(flag2 && flag3)
    {
      super.onMeasure(recycler, state, i, j);
      return;
    }
    // Re-measure only when no cached size is usable
    if((view.getItemAnimator() != null || height == 0 || width == 0) && (view.getItemAnimator() == null || l1 >= view.getChildCount()))
    {
      boolean flag5;
      if(getOrientation() == 1)
        flag5 = true;
      else
        flag5 = false;
      // Example: a vertical list 1080 wide with an empty cache starts from {1080, 100}.
      if(cachedSize[0] == 0 && cachedSize[1] == 0)
      {
        if(flag5)
        {
          cachedSize[0] = i1;
          cachedSize[1] = defaultSize;
        } else
        {
          cachedSize[0] = defaultSize;
          cachedSize[1] = j1;
        }
      }
      recycler.clear();
      width = 0;
      height = 0;
      // Example: in a vertical list with a height bound of 800 and items 200 tall, the running
      // height reaches 800 at the fourth item and the loop stops. Padding is then added and the
      // result is clamped to 800.
      for(int l2 = 0; l2 < l1; l2++)
      {
        if(flag5)
        {
          // Items at or beyond the state's item count, or all items when antiFlickering is set,
          // add the last cachedSize instead of being measured.
          if(!antiFlickering && l2 < k1)
          {
            View view1 = view.getChildAt(position);
            // If the child at index position holds another layout position, the running height
            // restarts at 0 and this item adds nothing.
            if(view1 != null && view.getChildViewHolder(view1) != null && view.getChildViewHolder(view1).getLayoutPosition() != position)
            {
              height = 0;
              continue;
            }
            measureChild(recycler, l2, i1, j2, cachedSize);
          }
          height = height + cachedSize[1];
          // The cross-axis size comes from the first item only.
          if(l2 == 0)
            width = cachedSize[0];
          if(flag1 && height >= j1)
            break;
        } else
        {
          if(!antiFlickering && l2 < k1)
            measureChild(recycler, l2, j2, j1, cachedSize);
          width = width + cachedSize[0];
          if(l2 == 0)
            height = cachedSize[1];
          if(flag && width >= i1)
            break;
        }
      }
      // An exact spec wins; otherwise padding is added and a bounded spec caps the result.
      if(flag2)
        width = i1;
      else
      {
        width = width + (getPaddingLeft() + getPaddingRight());
        if(flag)
          width = Math.min(width, i1);
      }
      if(flag3)
        height = j1;
      else
      {
        height = height + (getPaddingTop() + getPaddingBottom());
        if(flag1)
          height = Math.min(height, j1);
      }
      setMeasuredDimension(width, height);
      // With more children than items, height is zeroed so the next pass measures again, although
      // the dimension just set stays in place.
      if(i2 > l1)
        height = 0;
      return;
    }
    // Cached path: reports the stored size without touching any child.
    super.setMeasuredDimension(width, height);
  }

  @Override
  public final void setOrientation(int i)
  {
    super.setOrientation(i);
    // Forces a fresh measure along the new axis.
    height = 0;
  }

}
