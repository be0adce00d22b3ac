/*
 * Shows a grid of images. items holds one ImageGalleryItem per position, ImageGalleryAdapter
 * builds each cell's view on first request, and the click and select listeners write selectedIndex
 * and call updateSelection to swap the selected and unselected backgrounds. Padding comes from the
 * larger border width of the two background styles: applyPadding stores it in width, which the
 * adapter copies into each new cell, while applyPaddingToItems updates cells already built. When
 * the parent sets no height limit, onMeasure reports the height of all rows.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.Vector;
import app.animation.BrowserSizeProvider;
import app.animation.ConfigReader;

public final class ImageGalleryGrid extends GridView implements GridWidget, BrowserSizeProvider {
   Vector items = new Vector();
   View.OnClickListener clickListener;
   private static int defaultItemWidth = WidgetStyle.dpToPx(85);
   private static int defaultItemHeight = WidgetStyle.dpToPx(85);
   private static int verticalSpacing = WidgetStyle.dpToPx(10);
   public static int horizontalSpacing = WidgetStyle.dpToPx(10);
   private static int columnWidth = WidgetStyle.dpToPx(90);
   public static int MODE_FIT = 1;
   public static int MODE_FILL = 2;
   public static int MODE_CROP = 3;
   private static int stateOff = 1;
   public static int stateOn = 0;
   private WidgetStyle unselectedBg = null;
   private WidgetStyle selectedBg = null;
   /**
    * Cell size in px used in every cell's layout params. The adapter overwrites it whenever it
    * derives a positive size, so the last built cell's size applies to later cells and to
    * onMeasure.
    */
   int itemWidth;
   int itemHeight;
   /**
    * -1 means no selection; any other value must be a valid index into items, or updateSelection
    * fails in elementAt.
    */
   int selectedIndex;
   String captionText;
   String imageName;
   StateSink stateListener;
   private AdapterView.OnItemClickListener itemClickHandler;
   private AdapterView.OnItemSelectedListener itemSelectHandler;
   private boolean layoutDone;
   private Drawable selectedDrawable;
   Drawable unselectedDrawable;
   int width;
   /**
    * Custom cell size in px; 0 or less means unset, so the adapter falls back to the placeholder's
    * intrinsic size.
    */
   int customItemWidth;
   int customItemHeight;
   int mScaleMode;
   private LinearLayout.LayoutParams layoutParams;
   ImageGalleryAdapter adapter;

   public ImageGalleryGrid(Context context) {
      super(context);
      this.itemWidth = defaultItemWidth;
      this.itemHeight = defaultItemHeight;
      this.selectedIndex = -1;
      this.captionText = null;
      this.imageName = null;
      this.itemClickHandler = new ImageGalleryClickListener(this);
      this.itemSelectHandler = new ImageGallerySelectListener(this);
      this.layoutDone = false;
      this.selectedDrawable = null;
      this.unselectedDrawable = null;
      this.width = 0;
      this.customItemWidth = 0;
      this.customItemHeight = 0;
      this.mScaleMode = MODE_FILL;
      // Width matches the parent and height wraps the content; -1 columns is GridView.AUTO_FIT and
      // gravity 17 is Gravity.CENTER.
      this.layoutParams = new LinearLayout.LayoutParams(-1, -2);
      this.setNumColumns(-1);
      this.setGravity(17);
      this.setVerticalSpacing(verticalSpacing);
      this.setHorizontalSpacing(horizontalSpacing);
      this.setColumnWidth(columnWidth);
      this.adapter = new ImageGalleryAdapter(this, context);
      this.setAdapter(this.adapter);
      this.setOnItemClickListener(this.itemClickHandler);
      this.setOnItemSelectedListener(this.itemSelectHandler);
      this.setScrollContainer(false);
   }

   /**
    * State 0 paints the selected drawable and stateOff the unselected one; other states, a null
    * item, or a cell whose view is not built yet are left alone.
    */
   private void applyBackground(ImageGalleryItem item, int state) {
      if(item != null && item.image != null) {
         if(state == 0) {
            item.image.setBackgroundDrawable(this.selectedDrawable);
         } else if(state == stateOff) {
            item.image.setBackgroundDrawable(this.unselectedDrawable);
         }
      }

   }

   /**
    * Returns the larger border width of the two styles, or that of the only one set; e.g. borders
    * 2 and 4 give 4. -1 means neither style is set, and callers then leave padding unchanged.
    */
   private int getPaddingPx() {
      int padding = -1;
      if(this.unselectedBg != null && this.selectedBg != null) {
         padding = this.unselectedBg.getBorderWidth() > this.selectedBg.getBorderWidth()?this.unselectedBg.getBorderWidth():this.selectedBg.getBorderWidth();
      } else if(this.unselectedBg != null) {
         padding = this.unselectedBg.getBorderWidth();
      } else if(this.selectedBg != null) {
         padding = this.selectedBg.getBorderWidth();
      }

      return padding;
   }

   public final void setVisibilityRaw(int visibility) {
      super.setVisibility(visibility);
   }

   @Override
   public final void setStateListener(StateSink sink) {
      this.stateListener = sink;
   }

   /**
    * Resets every cell except the selected one to the unselected background. Only with state 0 and
    * a selection does the selected cell get the selected drawable; any other state leaves it as it
    * was.
    */
   public final void updateSelection(int state) {
      for(int index = 0; index < this.items.size(); ++index) {
         if(index != this.selectedIndex) {
            this.applyBackground((ImageGalleryItem)this.items.elementAt(index), stateOff);
         }
      }

      if(state == 0 && this.selectedIndex != -1) {
         this.applyBackground((ImageGalleryItem)this.items.elementAt(this.selectedIndex), 0);
      }

   }

   /**
    * Writes selectedIndex directly without repainting backgrounds; repainting happens only when a
    * listener or caller runs updateSelection.
    */
   public final void selectItem(int index) {
      this.setFocusableInTouchMode(true);
      this.setSelection(index);
      this.selectedIndex = index;
   }

   public final void setCustomItemWidth(int widthDp) {
      this.customItemWidth = WidgetStyle.dpToPx(widthDp);
   }

   /**
    * index must exist in items. Dropping the cached view makes the adapter build a new one with
    * the new URL on its next getView after the notification.
    */
   public final void setItemUrl(String url, int index) {
      if(url != null && this.items != null) {
         ImageGalleryItem item;
         if((item = (ImageGalleryItem)this.items.elementAt(index)).image != null) {
            item.image.cleanup();
            item.image = null;
         }

         item.url = url;
         this.adapter.notifyDataSetChanged();
      }

   }

   public final void setMargins(int[] margins) {
      this.layoutParams.setMargins(margins[0], margins[1], margins[2], margins[3]);
      this.setLayoutParams(this.layoutParams);
   }

   public final void setCustomItemHeight(int heightDp) {
      this.customItemHeight = WidgetStyle.dpToPx(heightDp);
   }

   public final void setCaptionText(String text) {
      this.captionText = text;
   }

   public final void setImageName(String name) {
      this.imageName = name;
   }

   public final void addItem(String url) {
      this.items.add(new ImageGalleryItem(this, url));
   }

   public final void setUnselectedBackground(WidgetStyle style) {
      this.unselectedBg = style;
      if(style != null) {
         this.unselectedDrawable = style.createBackgroundDrawable();
      } else {
         this.unselectedDrawable = null;
      }

   }

   public final void applyLayoutOnce() {
      if(!this.layoutDone) {
         this.applyPadding();
         this.setLayoutParams(this.layoutParams);
         this.layoutDone = true;
      }

   }

   public final void setSelectedBackground(WidgetStyle style) {
      this.selectedBg = style;
      if(style != null) {
         this.selectedDrawable = style.createBackgroundDrawable();
      } else {
         this.selectedDrawable = null;
      }

   }

   @Override
   public final long getDefaultWidth() {
      return ConfigReader.getLong("ImageGalleryWidth");
   }

   @Override
   public final long getDefaultHeight() {
      return ConfigReader.getLong("ImageGalleryHeight");
   }

   public final void relayout() {
      this.applyPadding();
   }

   /**
    * An index from 0 to size-1 inserts before the item already there; anything else appends, e.g.
    * index 5 with 3 items adds at position 3.
    */
   public final void insertItem(String url, int index) {
      if(url != null && this.items != null) {
         ImageGalleryItem item = new ImageGalleryItem(this, url);
         if(index >= 0 && index <= this.items.size() - 1) {
            this.items.add(index, item);
         } else {
            this.items.add(item);
         }

         this.adapter.notifyDataSetChanged();
      }

   }

   /**
    * Updates only cells whose view exists and leaves width unchanged; cells built later still take
    * their padding from width in the adapter.
    */
   public final void applyPaddingToItems() {
      int padding;
      int index;
      if((padding = this.getPaddingPx()) != -1) {
         int count = this.items != null?this.items.size():0;

         for(index = 0; index < count; ++index) {
            ImageGalleryItem item = (ImageGalleryItem)this.items.elementAt(index);
            if(item.image != null) {
               item.image.setPadding(padding, padding, padding, padding);
            }
         }
      }

   }

   /**
    * Storing the padding in width makes cells that the adapter builds later use the same padding
    * as the grid.
    */
   public final void applyPadding() {
      int padding;
      if((padding = this.getPaddingPx()) != -1) {
         this.width = padding;
         this.setPadding(padding, padding, padding, padding);
      }

   }

   @Override
   protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      // Mode 0 is MeasureSpec.UNSPECIFIED; the reported height then covers every row of items
      // instead of what the superclass measured.
      if(View.MeasureSpec.getMode(heightMeasureSpec) == 0) {
         int height = this.getPaddingTop() + this.getPaddingBottom();
         // n columns need n*columnWidth + (n-1)*spacing; e.g. a 400px width, no padding, spacing
         // 10 and column 90 give (400+10)/100 = 4 columns.
         int columns = (this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight() + horizontalSpacing) / (columnWidth + horizontalSpacing);
         int perRow = columns > 0?columns:1;
         int count = this.items.size();
         int rowSpacing = WidgetStyle.dpToPx(10);

         // One itemHeight per row plus a gap between rows; e.g. 9 items at 4 per row start rows at
         // 0, 4 and 8, giving 3*itemHeight + 2*rowSpacing plus padding.
         for(int index = 0; index < count; index += perRow) {
            height += this.itemHeight;
            if(index + perRow < count) {
               height += rowSpacing;
            }
         }

         this.setMeasuredDimension(this.getMeasuredWidth(), height);
      }

   }

   /**
    * Cleans up every built view, then empties items and clears the selection; the adapter is not
    * notified here.
    */
   public final void removeAll() {
      int index;
      for(index = 0; index < this.items.size(); ++index) {
         if(((ImageGalleryItem)this.items.elementAt(index)).image != null) {
            ((ImageGalleryItem)this.items.elementAt(index)).image.cleanup();
            ((ImageGalleryItem)this.items.elementAt(index)).image = null;
         }
      }

      this.items.clear();
      this.selectedIndex = -1;
   }

   public final void removeAt(int index) {
      // The removed item's view is cleaned up and the adapter is notified.
      ImageGalleryItem item = (ImageGalleryItem)this.items.elementAt(index);
      if(item.image != null) {
         item.image.cleanup();
         item.image = null;
      }

      this.items.removeElementAt(index);
      this.adapter.notifyDataSetChanged();
   }

   public final void setHeight(int height) {
      this.layoutParams.height = height;
      this.setLayoutParams(this.layoutParams);
   }

   public final void setScaleMode(int mScaleMode) {
      this.mScaleMode = mScaleMode;
   }

   /**
    * A width of 0 with a weight lets a parent LinearLayout share out its width by weight.
    */
   public final void setWeight(float weight) {
      this.layoutParams.width = 0;
      this.layoutParams.weight = weight;
      this.requestLayout();
   }

   public final void setWidth(int width) {
      this.layoutParams.width = width;
      this.setLayoutParams(this.layoutParams);
   }
}
