/*
 * Shows text in a TextView that lives inside its own LinearLayout, styling it from a normal and a
 * focus WidgetStyle and reporting layout facts to a StateSink. The style, skin, padding and scale
 * setters only store drawables, rects and params. applyBackground combines them into a background
 * (a state list when a focus drawable exists) and text colors, then refreshState applies the font
 * and underline for the current focus and press state. attachToContainer must run once to put the
 * view in the container, and later param changes reach it through refreshLayout. Each draw sends
 * font metrics and text style to the listener, and each layout or size change recomputes and
 * reports the line limit.
 */
package com.solvavo.api.ui;

import app.animation.LayoutUtils;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.animation.LuaValues;
import app.animation.PaddedDrawable;

import java.util.Iterator;
import java.util.Vector;

public final class StyledTextView extends TextView implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener, ScalableView, GridWidget {
   private Drawable normalBackground;
   private Drawable focusBackground;
   private LinearLayout container;
   private WidgetStyle normalStyle = null;
   private WidgetStyle focusStyle = null;
   /**
    * Padding scaled by the current scale percent. basePadding keeps the values as given, so each
    * rescale starts from them.
    */
   private Rect padding = null;
   private Rect basePadding = null;
   private Rect margins = null;
   private StateSink stateListener = null;
   /**
    * Set by setSkinned; switches applyBackground, refreshState and drawableStateChanged to their
    * pressed and focused underline handling.
    */
   private boolean skinned;
   private boolean duplicateParentState = false;
   /**
    * Reused tables sent to the listener. applyStyleTable replaces styleTable with the caller's
    * table, which pushFontMetrics then writes into.
    */
   private LuaTable fontMetrics = new LuaTable();
   private LuaTable styleTable = new LuaTable();
   private boolean attached = false;
   private boolean matchHeight;
   /**
    * Optional skin drawables that take the place of the style backgrounds, but only in skinned
    * mode.
    */
   private Drawable enabledBackground;
   private Drawable focusedBackground;
   private MenuItemClickHandler menuListener = null;
   private Vector contextMenuItems = null;
   /**
    * Integer.MAX_VALUE means no line limit.
    */
   private int maxLineCount = Integer.MAX_VALUE;
   private Boolean ellipsized = Boolean.valueOf(false);
   /**
    * Set by setScalable and returned from isFocusRequested.
    */
   private boolean touchable = false;
   private LinearLayout.LayoutParams viewParams;
   private int textScale;
   private LinearLayout.LayoutParams containerParams;

   public StyledTextView(Context context) {
      super(context);
      this.container = new LinearLayout(context);
      this.containerParams = new LinearLayout.LayoutParams(-2, -2);
      this.viewParams = new LinearLayout.LayoutParams(-2, -2);
      if(KonyMain.mSDKVersion > 14) {
         this.setDrawingCacheEnabled(true);
      }

      // With accessibility on and an SDK below 16, the text is made focusable; the
      // importantForAccessibility calls in setAccessibility exist only from SDK 16.
      if(((AccessibilityManager)KonyMain.getAppContext().getSystemService("accessibility")).isEnabled() && KonyMain.mSDKVersion < 16) {
         this.setFocusable(true);
      }

   }

   private void refreshState() {
      // The normal look applies unless the view is focused, or pressed while skinned. For example,
      // a skinned view pressed without focus takes the focus branch.
      if(!this.isFocused() && (!this.isPressed() || !this.skinned)) {
         if(this.normalStyle != null) {
            this.normalStyle.applyFullStyle(this);
         } else if(this.skinned) {
            WidgetStyle.applyFontWithUnderline(this, true);
         } else {
            WidgetStyle.applyFontWithUnderline(this, false);
         }
      } else if(this.skinned) {
         if(this.focusStyle != null) {
            this.focusStyle.applyFullStyle(this);
         } else {
            // With no focus style, the whole text is underlined. Spannable text gets a span only
            // if it has none; other text is replaced by underlined text while its selection state
            // is kept.
            CharSequence text = this.getText();
            if(text instanceof Spannable) {
               Spannable spannable = (Spannable)text;
               UnderlineSpan[] spans = (UnderlineSpan[])spannable.getSpans(0, text.length(), UnderlineSpan.class);
               if(spans == null || spans.length == 0) {
                  spannable.setSpan(new UnderlineSpan(), 0, text.length(), 18);
               }
            } else {
               this.setTextKeepState(WidgetStyle.underlineText(text.toString()));
            }
         }
      } else if(!this.isPressed()) {
         if(this.normalStyle != null) {
            this.normalStyle.applyFullStyle(this);
         } else {
            WidgetStyle.applyFontWithUnderline(this, false);
         }
      }

   }

   // When ellipsizing, limits the lines to those that fit the height inside the padding.
   private void applyMaxLines() {
      int lineCount = this.getLineCount();
      int lines;
      if(this.ellipsized.booleanValue()) {
         float lineHeight = (float)this.getLineHeight();
         Rect rect = new Rect(this.padding);
         // Counts the whole lines that fit inside the padding. For example, height 100, padding
         // top 10 and bottom 10 and line height 20 give 4; fewer than 1 becomes 1.
         lines = (int)((float)(this.getHeight() - rect.bottom - rect.top) / lineHeight);
         if(lines <= 1) {
            lines = 1;
         }

         // A limit that fits is used as is. Otherwise the fitted count is used only when the text
         // has more lines than fit; for example limit 6, 5 lines and 4 fitting gives 4.
         if(this.maxLineCount <= lines) {
            this.setLines(this.maxLineCount);
         } else if(lineCount > lines) {
            this.setLines(lines);
         }

         // Setting the same text again makes TextView rebuild its layout under the new line
         // setting.
         this.setText(this.getText());
      }

      // Reports the smaller of the limit and the line count read at the start; for example, no
      // limit and 3 lines reports 3.
      if(this.maxLineCount > lineCount) {
         lines = lineCount;
      } else {
         lines = this.maxLineCount;
      }

      if(this.stateListener != null) {
         this.stateListener.updateState(StateKeys.MAXIMUM_LINES, LuaValues.getCachedDouble(lines));
      }

   }

   private void pushFontMetrics() {
      if(this.stateListener != null) {
         Object letterSpacing;
         // getLetterSpacing exists from SDK 21 and is in ems, so multiplying by the text size
         // gives pixels before conversion to dp. Older SDKs report null.
         if(KonyMain.mSDKVersion >= 21) {
            letterSpacing = Double.valueOf(LuaValues.pxToDp((int)(this.getLetterSpacing() * this.getTextSize())));
         } else {
            letterSpacing = null;
         }

         this.styleTable.setTable(StateKeys.LETTER_SPACING, letterSpacing);
         // Bit 16 is Paint's strike-through flag.
         this.styleTable.setTable(StateKeys.STRIKETHROUGH, (this.getPaintFlags() & 16) == 16);
         this.stateListener.updateState(StateKeys.TEXT_STYLE, this.styleTable);
         StateSink sink = this.stateListener;
         String key = StateKeys.FONT_METRICS;
         // All values are in pixels from the current Paint, and the same table object is refilled
         // on every call.
         Paint.FontMetrics metrics = this.getPaint().getFontMetrics();
         this.fontMetrics.setTable("ascent", (double)metrics.ascent);
         this.fontMetrics.setTable("top", (double)metrics.top);
         this.fontMetrics.setTable("descent", (double)metrics.descent);
         this.fontMetrics.setTable("bottom", (double)metrics.bottom);
         this.fontMetrics.setTable("leading", (double)metrics.leading);
         this.fontMetrics.setTable("lineHeight", (double)this.getLineHeight());
         this.fontMetrics.setTable("fontSize", (double)this.getTextSize());
         sink.updateState(key, this.fontMetrics);
      }

   }

   public final void setMatchHeight(boolean match) {
      LinearLayout.LayoutParams params = this.viewParams;
      byte height;
      if(match) {
         height = -1;
      } else {
         height = -2;
      }

      params.height = height;
      // Also remembered for fitHeight, which acts only when this is true.
      this.matchHeight = match;
   }

   @Override
   public final void setScalable(boolean touchable) {
      this.touchable = touchable;
   }

   public final void setContainerGravity(int gravity) {
      this.containerParams.gravity = gravity;
      this.container.setGravity(gravity);
   }

   @Override
   public final void setStateListener(StateSink listener) {
      this.stateListener = listener;
      // Sent at once so a new listener gets the current metrics before the next draw.
      this.pushFontMetrics();
   }

   public final void setExtraLineSpacing(Double spacing) {
      // Spacing is in dp and is added as extra pixels with multiplier 1; null resets the extra to
      // 0.
      this.setLineSpacing(spacing != null?WidgetStyle.dpToPx(spacing.intValue()):0, 1.0F);
   }

   public final void setLineLimit(Double lines, Double ellipsisMode) {
      // Default mode 3 falls outside 0 to 2, so without an ellipsis mode the text is cut with no
      // ellipsis.
      int mode = 3;
      int previousLimit = this.maxLineCount;
      int limit = 0;
      if(lines != null) {
         limit = lines.intValue();
      }

      // A null, zero or negative limit removes both the limit and the ellipsis. Modes 0, 1 and 2
      // all ellipsize at the end.
      if(limit > 0) {
         this.setMaxLines(limit);
         if(ellipsisMode != null) {
            mode = ellipsisMode.intValue();
         }

         if(mode != 0 && mode != 1 && mode != 2) {
            this.ellipsized = Boolean.valueOf(false);
            this.setEllipsize((TextUtils.TruncateAt)null);
         } else {
            this.ellipsized = Boolean.valueOf(true);
            this.setEllipsize(TextUtils.TruncateAt.END);
         }

         this.maxLineCount = limit;
      } else {
         this.maxLineCount = Integer.MAX_VALUE;
         this.setMaxLines(Integer.MAX_VALUE);
         this.setEllipsize((TextUtils.TruncateAt)null);
         this.ellipsized = Boolean.valueOf(false);
      }

      // Line limits are recomputed here only when the number changed. A change of ellipsis mode
      // alone waits for the next layout or size change.
      if(this.maxLineCount != previousLimit) {
         this.applyMaxLines();
      }

   }

   public final void setDuplicateParentState(boolean duplicate) {
      // The flag also selects the state-list background in applyBackground's unskinned branch.
      this.duplicateParentState = duplicate;
      this.container.setDuplicateParentStateEnabled(duplicate);
      this.setDuplicateParentStateEnabled(duplicate);
   }

   public final void setSelectable(boolean selectable) {
      // setTextIsSelectable exists from SDK 11, and disabled views are left unchanged.
      if(KonyMain.mSDKVersion >= 11 && this.isEnabled()) {
         this.setTextIsSelectable(selectable);
      }

   }

   public final void setEnabledSkin(String skin) {
      // Used only by applyBackground's skinned branch, where it overrides the normal style's
      // drawable.
      this.enabledBackground = WidgetStyle.loadDrawable(skin);
   }

   public final void setFocusedSkin(String skin) {
      this.focusedBackground = WidgetStyle.loadDrawable(skin);
   }

   @Override
   public final void setScalePercent(int scale) {
      this.textScale = scale;
      // Uses integer math on the unscaled values; for example, left 15 at 50 percent gives 7.
      // Without padding, only the background is reapplied.
      if(this.basePadding != null) {
         int left = this.basePadding.left;
         int top = this.basePadding.top;
         int right = this.basePadding.right;
         int bottom = this.basePadding.bottom;
         this.padding.left = scale * left / 100;
         this.padding.top = scale * top / 100;
         this.padding.right = scale * right / 100;
         this.padding.bottom = scale * bottom / 100;
      }

      this.applyBackground();
   }

   public final void fitHeight(int height) {
      if(this.matchHeight) {
         int adjusted = height;
         if(this.margins != null) {
            // Margins are read in left, top, right, bottom order, as stored by setMargins.
            adjusted = LayoutUtils.adjustForMargins(height, new int[]{this.margins.left, this.margins.top, this.margins.right, this.margins.bottom});
         }

         // The container's minimum height changes only when the measured height differs, so no
         // relayout is requested when it already matches.
         if(this.getMeasuredHeight() != adjusted) {
            this.container.setMinimumHeight(adjusted);
            this.container.requestLayout();
         }
      }

   }

   public final void setMenuListener(MenuItemClickHandler listener) {
      this.menuListener = listener;
   }

   public final void setMargins(int[] values) {
      // Kept as a Rect for fitHeight. values must hold at least four entries: left, top, right,
      // bottom.
      this.margins = new Rect();
      this.margins.left = values[0];
      this.margins.top = values[1];
      this.margins.right = values[2];
      this.margins.bottom = values[3];
      LayoutUtils.applyMargins(values, this.container, this.containerParams);
   }

   public final void setSkinnedText(String text) {
      // The normal style may format the text, and requestLayout follows because new text can
      // change the size.
      if(this.normalStyle != null) {
         this.setText(this.normalStyle.formatText(text));
      } else {
         this.setText(text);
      }

      this.requestLayout();
      this.invalidate();
   }

   public final void setFocusedText(String text) {
      // hasFocus selects the focus style. If the selected style is null, the raw text is
      // underlined instead, even when the other style exists.
      WidgetStyle style = this.normalStyle;
      if(this.hasFocus()) {
         style = this.focusStyle;
      }

      if(style != null) {
         this.setText(style.formatText(text));
      } else {
         this.setText(WidgetStyle.underlineText(text));
      }
   }

   public final void setPaddingRect(int[] values) {
      // Two separate Rects are kept because setScalePercent overwrites padding from basePadding.
      // Scaling by 50 percent twice therefore stays at 7 from 15 rather than dropping to 3.
      this.padding = new Rect();
      this.padding.left = values[0];
      this.padding.top = values[1];
      this.padding.right = values[2];
      this.padding.bottom = values[3];
      this.basePadding = new Rect();
      this.basePadding.left = values[0];
      this.basePadding.top = values[1];
      this.basePadding.right = values[2];
      this.basePadding.bottom = values[3];
   }

   public final void cleanup() {
      // Clears the container background and the cached style drawables and reports null metrics;
      // the text itself is untouched.
      this.container.setBackgroundDrawable((Drawable)null);
      this.normalBackground = null;
      this.focusBackground = null;
      if(this.stateListener != null) {
         this.stateListener.updateState(StateKeys.FONT_METRICS, (Object)null);
      }

   }

   @Override
   protected final void drawableStateChanged() {
      super.drawableStateChanged();
      // Only skinned views restyle when focus or press changes.
      if(this.skinned) {
         this.refreshState();
      }

   }

   public final void applyVisibility(int mode, int visibility) {
      // Mode -1 turns anything but VISIBLE (0) into GONE (8) for the text, while the container
      // takes the value as given. For example, INVISIBLE (4) hides the text as GONE but keeps the
      // container's space.
      if(mode == -1) {
         int ownVisibility;
         if(visibility == 0) {
            ownVisibility = 0;
         } else {
            ownVisibility = 8;
         }

         this.setVisibility(ownVisibility);
      } else {
         this.setVisibility(visibility);
      }

      this.container.setVisibility(visibility);
   }

   public final void setNormalStyle(WidgetStyle style) {
      this.normalStyle = style;
      if(style != null) {
         // Only cached here; the drawable is used at the next applyBackground.
         this.normalBackground = style.getStyledBackground(true);
      } else {
         this.normalBackground = null;
      }

   }

   public final void setContextMenuItems(Vector items) {
      this.contextMenuItems = items;
      // A null list registers no listener, and onCreateContextMenu then adds nothing anyway.
      if(this.contextMenuItems != null) {
         this.setOnCreateContextMenuListener(this);
      }

   }

   public final void attachToContainer() {
      // Runs once: the view joins the container with viewParams and gets its background, and the
      // container's tag points back to this view.
      if(!this.attached) {
         this.container.addView(this, this.viewParams);
         this.applyBackground();
         this.container.setLayoutParams(this.containerParams);
         this.container.setTag(this);
         this.attached = true;
      }

   }

   public final View getContainer() {
      return this.container;
   }

   public final void refreshStyles() {
      // Running both setters again rebuilds the cached drawables from the current styles before
      // they are reapplied.
      this.setNormalStyle(this.normalStyle);
      this.setFocusStyle(this.focusStyle);
      this.applyBackground();
   }

   @Override
   public final void reapplyScale() {
      this.setScalePercent(this.textScale);
   }

   @Override
   public final boolean isFocusRequested() {
      return this.touchable;
   }

   public final void setFocusStyle(WidgetStyle style) {
      this.focusStyle = style;
      if(style != null) {
         // If this is a PaddedDrawable, padding is switched on so the padding that applyBackground
         // passes in is used.
         this.focusBackground = style.createBackgroundDrawable();
         if(this.focusBackground instanceof PaddedDrawable) {
            ((PaddedDrawable)this.focusBackground).setPaddingEnabled(true);
         }
      } else {
         this.focusBackground = null;
      }

   }

   public final void applyBackground() {
      Drawable normal;
      Drawable focused;
      // In skinned mode, skins set by setEnabledSkin and setFocusedSkin take the place of the
      // style drawables.
      if(this.skinned) {
         normal = this.normalBackground;
         focused = this.focusBackground;
         if(this.enabledBackground != null) {
            normal = this.enabledBackground;
         }

         if(this.focusedBackground != null) {
            focused = this.focusedBackground;
         }

         if(this.padding != null) {
            if(normal instanceof PaddedDrawable) {
               ((PaddedDrawable)normal).applyPadding(this.padding);
            }

            if(focused instanceof PaddedDrawable) {
               ((PaddedDrawable)focused).applyPadding(this.padding);
            }
         }

         // StateListDrawable uses the first matching entry, so the focused and pressed-enabled
         // entries come before the plain enabled one. Constant size keeps the reported size the
         // same across states.
         if(focused != null) {
            StateListDrawable states = new StateListDrawable();
            states.addState(View.FOCUSED_STATE_SET, focused);
            states.addState(View.PRESSED_ENABLED_STATE_SET, focused);
            states.addState(View.ENABLED_STATE_SET, normal);
            this.setBackgroundDrawable(states);
            ((DrawableContainer.DrawableContainerState)states.getConstantState()).setConstantSize(true);
         } else {
            // Without a focus drawable, the normal one is set directly, and the view's padding is
            // set only when a PaddedDrawable is not already carrying it.
            this.setBackgroundDrawable((Drawable)null);
            this.setBackgroundDrawable(normal);
            if(this.padding != null && !(normal instanceof PaddedDrawable)) {
               this.setPadding(this.padding.left, this.padding.top, this.padding.right, this.padding.bottom);
            }
         }

         // Focused and pressed text use the focus style's color, and enabled text uses the normal
         // style's; each falls back to a fixed color when its style is null.
         ColorStateList colors = new ColorStateList(new int[][]{View.FOCUSED_STATE_SET, View.PRESSED_ENABLED_STATE_SET, View.ENABLED_STATE_SET}, 
            new int[]{null != this.focusStyle?this.focusStyle.getTextColor():-16777216, null != this.focusStyle?this.focusStyle.getTextColor():-16777216, null != this.normalStyle?this.normalStyle.getTextColor():-16776961});
         this.setTextColor(colors);
      } else {
         if(this.padding != null && this.normalBackground != null && this.normalBackground instanceof PaddedDrawable) {
            ((PaddedDrawable)this.normalBackground).applyPadding(this.padding);
         }

         // Unskinned: a state list is built only when parent state is duplicated and a focus
         // drawable exists; otherwise the normal drawable is set alone.
         if(!this.duplicateParentState || this.focusBackground == null) {
            this.setBackgroundDrawable(this.normalBackground);
            if(this.padding != null) {
               // Starts from the stored padding, then a PaddedDrawable's getPadding fills the rect
               // with the padding it reports.
               Rect rect = new Rect(this.padding);
               if(this.normalBackground instanceof PaddedDrawable) {
                  ((PaddedDrawable)this.normalBackground).getPadding(rect);
               }

               this.setPadding(rect.left, rect.top, rect.right, rect.bottom);
            }

            if(this.normalStyle != null) {
               this.setTextColor(this.normalStyle.getTextColor());
            } else {
               this.setTextColor(-16777216);
            }
         } else {
            if(this.padding != null) {
               if(this.normalBackground instanceof PaddedDrawable) {
                  ((PaddedDrawable)this.normalBackground).applyPadding(this.padding);
               }

               if(this.focusBackground instanceof PaddedDrawable) {
                  ((PaddedDrawable)this.focusBackground).applyPadding(this.padding);
               }
            }

            // Same state-list and color layout as the skinned branch, built only from the style
            // drawables.
            StateListDrawable states = new StateListDrawable();
            states.addState(View.FOCUSED_STATE_SET, this.focusBackground);
            states.addState(View.PRESSED_ENABLED_STATE_SET, this.focusBackground);
            states.addState(View.ENABLED_STATE_SET, this.normalBackground);
            this.setBackgroundDrawable(states);
            ((DrawableContainer.DrawableContainerState)states.getConstantState()).setConstantSize(true);
            ColorStateList colors = new ColorStateList(new int[][]{View.FOCUSED_STATE_SET, View.PRESSED_ENABLED_STATE_SET, View.ENABLED_STATE_SET}, 
               new int[]{null != this.focusStyle?this.focusStyle.getTextColor():-16777216, null != this.focusStyle?this.focusStyle.getTextColor():-16777216, null != this.normalStyle?this.normalStyle.getTextColor():-16777216});
            this.setTextColor(colors);
         }
      }

      // After any background change, the font and underline are reapplied for the current state.
      this.refreshState();
   }

   public final void refreshLayout() {
      // Reapplies what attachToContainer set, for use after styles or params change following
      // attachment.
      this.applyBackground();
      this.container.setLayoutParams(this.containerParams);
      this.container.setTag(this);
   }

   public final void setAccessibility(String description, int focusMode) {
      // Needs an SDK above 3. focusMode 0 or 1 sets focusability and other values leave it. From
      // SDK 16 a description marks the view important (1) and a missing one marks it not important
      // (2); on older SDKs a missing description clears the content description.
      if(KonyMain.mSDKVersion > 3) {
         if(focusMode == 0) {
            this.setFocusable(false);
         } else if(focusMode == 1) {
            this.setFocusable(true);
         }

         if(description != null) {
            this.setContentDescription(description);
            if(KonyMain.mSDKVersion >= 16) {
               this.setImportantForAccessibility(1);
            }
         } else {
            if(KonyMain.mSDKVersion >= 16) {
               this.setImportantForAccessibility(2);
            } else {
               this.setContentDescription("");
            }

         }
      }
   }

   public final void applyStyleTable(LuaTable table) {
      // The caller's table becomes the one pushFontMetrics later writes into. Each key is skipped
      // when it is nil or does not coerce.
      this.styleTable = table;
      Object value = table.getTable(StateKeys.LETTER_SPACING);
      if(value != LuaNil.nil) {
         value = LuaValues.coerce(value, 1);
         if(value != null) {
            Double spacing = (Double)value;
            if(KonyMain.mSDKVersion >= 21) {
               // Converts dp to pixels, then divides by the integer text size to get ems; for
               // example, 4 px at 16 px text gives 0.25.
               this.setLetterSpacing((float)((float)WidgetStyle.dpToPx(spacing.intValue()) / (int)this.getTextSize()));
            }
         }
      }

      value = table.getTable(StateKeys.LINE_SPACING);
      if(value != LuaNil.nil) {
         value = LuaValues.coerce(value, 1);
         if(value != null) {
            this.setExtraLineSpacing((Double)value);
         }
      }

      value = table.getTable(StateKeys.STRIKETHROUGH);
      if(value != LuaNil.nil) {
         value = LuaValues.coerce(value, 0);
         if(value != null) {
            if(((Boolean)value).booleanValue()) {
               this.setPaintFlags(this.getPaintFlags() | 16);
            } else {
               // -17 has every bit set except 16, so this clears only strike-through.
               this.setPaintFlags(this.getPaintFlags() & -17);
            }
         }
      }

   }

   public final WidgetStyle getNormalStyle() {
      return this.normalStyle;
   }

   public final void setSkinned() {
      // Skinned views are clickable and start with a fixed text color until applyBackground sets a
      // color state list.
      super.setClickable(true);
      super.setTextColor(-16776961);
      this.skinned = true;
   }

   @Override
   public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
      menu.clear();
      if(this.contextMenuItems != null) {
         Iterator iterator = this.contextMenuItems.iterator();

         while(iterator.hasNext()) {
            MenuEntry entry = (MenuEntry)iterator.next();
            if(entry.visible) {
               // Item ids are the hashCodes of entry ids, and onMenuItemClick matches them back
               // the same way; when hashCodes are equal, the first entry in the list wins.
               menu.add(0, entry.id.hashCode(), 0, entry.title).setOnMenuItemClickListener(this);
            }
         }
      }

   }

   @Override
   protected final void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // Metrics are sent again after every draw, so the listener follows font changes.
      this.pushFontMetrics();
   }

   @Override
   protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
      // The line limit depends on the laid-out height, so it is recomputed after layout and after
      // size changes.
      this.applyMaxLines();
   }

   @Override
   public final boolean onMenuItemClick(MenuItem item) {
      // Returns true only when a listener, the items and an entry with a matching id hash all
      // exist.
      if(this.menuListener != null && this.contextMenuItems != null) {
         Iterator iterator = this.contextMenuItems.iterator();

         MenuEntry entry;
         do {
            if(!iterator.hasNext()) {
               return false;
            }

            entry = (MenuEntry)iterator.next();
         } while(item.getItemId() != entry.id.hashCode());

         this.menuListener.onItemSelected(entry);
         return true;
      } else {
         return false;
      }
   }

   @Override
   protected final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
      super.onSizeChanged(width, height, oldWidth, oldHeight);
      this.applyMaxLines();
   }

   @Override
   public final void setHeight(int height) {
      // Only the container's height is set; the TextView's own height stays driven by viewParams.
      this.containerParams.height = height;
   }

   public final void setWeight(float weight) {
      // A width of 0 with a weight lets the parent LinearLayout share out space by weight.
      this.containerParams.width = 0;
      this.containerParams.weight = weight;
   }

   @Override
   public final void setWidth(int width) {
      // Unlike setHeight, this also fixes the TextView's own width.
      this.containerParams.width = width;
      super.setWidth(width);
   }

   public final void setFillWidth(boolean fill) {
      LinearLayout.LayoutParams params = this.containerParams;
      int viewWidth = -2;
      int containerWidth;
      if(fill) {
         containerWidth = -1;
      } else {
         containerWidth = -2;
      }

      // The container and the text get MATCH_PARENT (-1) when filling and WRAP_CONTENT (-2)
      // otherwise.
      params.width = containerWidth;
      params = this.viewParams;
      if(fill) {
         viewWidth = -1;
      }

      params.width = viewWidth;
   }
}
