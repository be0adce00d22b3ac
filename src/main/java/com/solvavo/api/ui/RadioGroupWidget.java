/*
 * Builds a radio group from RadioItem entries, making one RadioButton per item, and wraps the
 * group in its own LinearLayout container, which callers get from getContainer once attach has
 * added the group to it. Skins should be set before the first addItem, because that call fixes
 * baseOffset from their border widths. Each new button gets the normal skin, its own background,
 * and padding made of base padding, border offset and the button's default padding.
 * RadioCheckListener then swaps a button between the shared pressed drawable and its own
 * background as it is checked or unchecked, and updateFocusState does the same on focus changes.
 * Layout setters write to two LayoutParams: groupParams for the container and containerParams for
 * the group inside it.
 */
package com.solvavo.api.ui;

import app.animation.LayoutUtils;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.animation.TouchListener;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;

public final class RadioGroupWidget extends RadioGroup implements ScalableView {
   /**
    * Default padding of the most recently created button, read in addItem before any padding is
    * applied to it.
    */
   private int paddingLeft;
   private int paddingRight;
   private Drawable checkedDrawable;
   /**
    * Set by attach so the group is added to its container only once.
    */
   private boolean attached;
   private int paddingTop;
   private int paddingBottom;
   /**
    * Last percentage passed to setScalePercent, reused by reapplyScale.
    */
   private int scalePercent;
   /**
    * Value from setScalable, reported back by isFocusRequested.
    */
   private boolean interactive;
   /**
    * Left, top, right, bottom values copied by setContainerPadding and passed on as the
    * container's margins.
    */
   private int[] containerPadding;
   /**
    * Left, top, right, bottom padding from setBasePadding; applyPadding uses it as is, while
    * setScalePercent first scales it by scalePercent.
    */
   private int[] basePadding;
   private boolean fillWidth;
   private LinearLayout container;
   private int mOrientation;
   private WidgetStyle skin;
   private Drawable uncheckedDrawable;
   /**
    * Larger border width of skin and pressedSkin, or -1 until the first addItem computes it; it is
    * never recomputed after that, so skins set later leave the stored offset unchanged.
    */
   private int baseOffset;
   private LinearLayout.LayoutParams containerParams;
   private Drawable pressedDrawable;
   /**
    * Gets every event seen by onInterceptTouchEvent before the default handling; cleanup sets it
    * to null.
    */
   TouchListener touchListener;
   private Context context;
   private CompoundButton.OnCheckedChangeListener checkListener;
   private WidgetStyle pressedSkin;
   /**
    * RadioItem entries in the order they were added; every loop here casts its elements to
    * RadioItem.
    */
   private ArrayList items;
   private LinearLayout.LayoutParams groupParams;
   /**
    * Copy of paddingLeft, paddingTop, paddingRight and paddingBottom in left, top, right, bottom
    * order, refreshed by applyPadding so setScalePercent can add the default padding back.
    */
   private int[] extraPadding;

   public RadioGroupWidget(Context context) {
      super(context);
      this.context = null;
      this.groupParams = null;
      this.containerParams = null;
      this.skin = null;
      this.pressedSkin = null;
      this.pressedDrawable = null;
      this.containerPadding = new int[]{0, 0, 0, 0};
      this.basePadding = new int[]{0, 0, 0, 0};
      this.extraPadding = new int[]{0, 0, 0, 0};
      this.container = null;
      this.baseOffset = -1;
      // One listener instance is shared by all buttons; it finds each button's item through the
      // view tag set in addItem.
      this.checkListener = new RadioCheckListener(this);
      this.attached = false;
      this.interactive = false;
      this.context = context;
      this.container = new LinearLayout(context);
      // -2 is wrap content, so container and group start sized to their content until
      // setFillWidth, setFillHeight, setWidth, setHeight or setWeight change them.
      this.groupParams = new LinearLayout.LayoutParams(-2, -2);
      this.containerParams = new LinearLayout.LayoutParams(-2, -2);
      this.items = new ArrayList();
   }

   /**
    * Pads one item's button side by side as base padding plus border offset plus the default
    * padding recorded from the latest added button. For example, base left 10, offset 2 and
    * default left 4 give a left padding of 16. A null item is ignored.
    */
   private void applyPadding(RadioItem item, int baseOffset) {
      if (item != null) {
         // Records the default padding so setScalePercent can rebuild the same sum later.
         this.extraPadding[0] = this.paddingLeft;
         this.extraPadding[2] = this.paddingRight;
         this.extraPadding[1] = this.paddingTop;
         this.extraPadding[3] = this.paddingBottom;
         int left = this.basePadding[0] + baseOffset + this.paddingLeft;
         int top = this.basePadding[1] + baseOffset + this.paddingTop;
         int right = this.basePadding[2] + baseOffset + this.paddingRight;
         int bottom = this.basePadding[3] + baseOffset + this.paddingBottom;
         item.radioButton.setPadding(left, top, right, bottom);
      }
   }

   /**
    * Returns the larger border width of the two skins, so content clears whichever border is
    * thicker: a normal border of 2 and a pressed border of 3 give 3. A negative normal width
    * counts as 0, and with no skins the result is 0.
    */
   private int computeBaseOffset() {
      int localBaseOffset = 0;
      if (this.skin != null) {
         localBaseOffset = this.skin.getBorderWidth();
         if (localBaseOffset < 0) {
            localBaseOffset = 0;
         }
      }

      if (this.pressedSkin != null) {
         int borderWidth = this.pressedSkin.getBorderWidth();
         // The pressed width replaces the current value only when it is at least as large, so a
         // negative pressed width cannot lower it.
         if (borderWidth >= localBaseOffset) {
            localBaseOffset = borderWidth;
         }
      }

      return localBaseOffset;
   }

   /**
    * -1 (match parent) makes the group fill the container's height and -2 wraps its content; only
    * containerParams, the group's params inside the container, change.
    */
   public final void setFillHeight(boolean flag) {
      this.containerParams.height = flag ? -1 : -2;
   }

   @Override
   public final void setScalable(boolean interactive) {
      this.interactive = interactive;
   }

   /**
    * Gravity goes both to the container's own content and to the container's params within its
    * parent.
    */
   public final void setContentGravity(int gravity) {
      this.groupParams.gravity = gravity;
      this.container.setGravity(gravity);
   }

   /**
    * Group and wrapper take the same visibility, so the wrapper's space follows the group's state.
    */
   public final void setAllVisibility(int mode) {
      this.setVisibility(mode);
      this.container.setVisibility(mode);
   }

   /**
    * Creates, skins, pads and adds the RadioButton for one item, and stores the button back into
    * the item. The first call fixes baseOffset, so setSkin and setPressedSkin must come first for
    * their borders to count. setFillWidth and setOrientation likewise shape only buttons added
    * after them.
    */
   public final void addItem(RadioItem radioItem) {
      if (this.baseOffset == -1) {
         this.baseOffset = this.computeBaseOffset();
      }

      this.items.add(radioItem);
      radioItem.radioButton = new RadioButton(this.context);
      radioItem.radioButton.setText(radioItem.value);
      // The new button's default padding is captured before any padding is applied; the later
      // padding sums add it back.
      this.paddingLeft = radioItem.radioButton.getPaddingLeft();
      this.paddingRight = radioItem.radioButton.getPaddingRight();
      this.paddingBottom = radioItem.radioButton.getPaddingBottom();
      this.paddingTop = radioItem.radioButton.getPaddingTop();
      if (radioItem.contentDescription != null) {
         radioItem.radioButton.setContentDescription(radioItem.contentDescription);
      } else if (KonyMain.mSDKVersion >= 16) {
         radioItem.radioButton.setImportantForAccessibility(2);
      }

      if (this.skin != null) {
         // Each item gets its own background drawable, so unchecking a button restores that item's
         // own instance.
         radioItem.background = this.skin.createBackgroundDrawable();
      }

      // The tag lets RadioCheckListener, applyItemSkin and getCheckedItem get from a button back
      // to its item.
      radioItem.radioButton.setTag(radioItem);
      radioItem.radioButton.setOnCheckedChangeListener(this.checkListener);
      if (this.checkedDrawable != null || this.uncheckedDrawable != null) {
         RadioButton button = radioItem.radioButton;
         StateListDrawable stateListDrawable = new StateListDrawable();
         // newDrawable gives this button its own copy of the loaded drawable instead of sharing
         // one instance between buttons; the first state set shows checkedDrawable and its negated
         // form shows uncheckedDrawable.
         stateListDrawable.addState(new int[]{16842912}, this.checkedDrawable != null?this.checkedDrawable.getConstantState().newDrawable():this.checkedDrawable);
         stateListDrawable.addState(new int[]{-16842912}, this.uncheckedDrawable != null?this.uncheckedDrawable.getConstantState().newDrawable():this.uncheckedDrawable);
         button.setButtonDrawable(stateListDrawable);
      }

      // The skin goes on before padding because setting a background drawable that has its own
      // padding replaces the view's padding; padding applied afterwards stays.
      this.applyItemSkin(radioItem.radioButton);
      this.applyPadding(radioItem, this.baseOffset);
      if (this.fillWidth) {
         // Orientation 0 is horizontal: zero width with weight 1 shares the row equally between
         // buttons, while in a vertical group each button matches the group's width.
         if (this.mOrientation == 0) {
            this.addView(radioItem.radioButton, new android.widget.RadioGroup.LayoutParams(0, -2, 1.0F));
         } else {
            this.addView(radioItem.radioButton, new android.widget.RadioGroup.LayoutParams(-1, -2));
         }
      } else {
         this.addView(radioItem.radioButton, new android.widget.RadioGroup.LayoutParams(-2, -2));
      }

   }

   /**
    * Checks the first item whose key equals the given key; RadioGroup then unchecks the others and
    * the listener swaps skins. An unknown key changes nothing, and a null key clears the selection
    * only when something is checked.
    */
   public final void selectByKey(String key) {
      if (key != null) {
         for(int i = 0; i < this.items.size(); ++i) {
            RadioItem radioItem = (RadioItem)this.items.get(i);
            if (radioItem.key.equals(key)) {
               radioItem.radioButton.setChecked(true);
               break;
            }
         }
      } else if (this.getCheckedRadioButtonId() != -1) {
         this.clearCheck();
      }

   }

   public final void setCheckedDrawable(String drawable) {
      this.checkedDrawable = WidgetStyle.loadDrawable(drawable);
   }

   public final void setUncheckedDrawable(String drawable) {
      this.uncheckedDrawable = WidgetStyle.loadDrawable(drawable);
   }

   /**
    * Re-pads every child from the scaled base padding plus the stored border offset and default
    * padding. For example, 150 percent of a base left of 10, with offset 2 and default left 4,
    * gives 15 + 2 + 4 = 21. Integer division rounds down, and only basePadding is scaled.
    */
   @Override
   public final void setScalePercent(int scalePercent) {
      this.scalePercent = scalePercent;
      int[] scaledPadding = new int[]{0, 0, 0, 0};
      scaledPadding[0] = scalePercent * this.basePadding[0] / 100;
      scaledPadding[1] = scalePercent * this.basePadding[1] / 100;
      scaledPadding[2] = scalePercent * this.basePadding[2] / 100;
      scaledPadding[3] = scalePercent * this.basePadding[3] / 100;
      scaledPadding[0] += this.baseOffset + this.extraPadding[0];
      scaledPadding[1] += this.baseOffset + this.extraPadding[1];
      scaledPadding[2] += this.baseOffset + this.extraPadding[2];
      scaledPadding[3] += this.baseOffset + this.extraPadding[3];
      int children = this.getChildCount();

      for(int i = 0; i < children; ++i) {
         this.getChildAt(i).setPadding(scaledPadding[0], scaledPadding[1], scaledPadding[2], scaledPadding[3]);
      }

   }

   /**
    * A description makes the group focusable and important for accessibility. Null makes it
    * unfocusable and, on API 16 and up, hidden from accessibility; older versions only blank the
    * description.
    */
   public final void setAccessibilityText(String description) {
      if (description != null) {
         this.setContentDescription(description);
         this.setFocusable(true);
         if (KonyMain.mSDKVersion >= 16) {
            this.setImportantForAccessibility(1);
         }
      } else if (KonyMain.mSDKVersion >= 16) {
         this.setImportantForAccessibility(2);
         this.setFocusable(false);
      } else {
         this.setContentDescription("");
         this.setFocusable(false);
      }

   }

   /**
    * Gives the button the pressed colours and the group's single pressedDrawable; does nothing
    * when no pressed skin is set.
    */
   public final void applyPressedSkin(TextView textView) {
      if (this.pressedSkin != null) {
         this.pressedSkin.applyColorStyle(textView);
         textView.setBackgroundDrawable(this.pressedDrawable);
      }

   }

   /**
    * padding needs at least four values (left, top, right, bottom); they are copied and applied as
    * the container's margins through groupParams.
    */
   public final void setContainerPadding(int[] padding) {
      System.arraycopy(padding, 0, this.containerPadding, 0, 4);
      LayoutUtils.applyMargins(this.containerPadding, this.container, this.groupParams);
   }

   /**
    * Restores the normal colours and the item's own background, found through the view tag;
    * without a normal skin the button is left as it is.
    */
   public final void applyItemSkin(TextView textView) {
      if (this.skin != null) {
         this.skin.applyColorStyle(textView);
         RadioItem radioItem = (RadioItem)textView.getTag();
         if (radioItem != null) {
            textView.setBackgroundDrawable(radioItem.background);
         }
      }

   }

   /**
    * Stores new base padding and re-pads existing items with a border offset computed fresh from
    * the current skins. That offset is not written to baseOffset, so items added later and
    * setScalePercent still use the stored value.
    */
   public final void setBasePadding(int[] padding) {
      System.arraycopy(padding, 0, this.basePadding, 0, 4);
      int itemCount = this.items.size();
      if (itemCount > 0) {
         int baseOffset = this.computeBaseOffset();

         for(int i = 0; i < itemCount; ++i) {
            RadioItem radioItem = (RadioItem)this.items.get(i);
            this.applyPadding(radioItem, baseOffset);
         }
      }

   }

   /**
    * Drops item backgrounds and removes all buttons and items. It then detaches callbacks from the
    * three loaded drawables before handing them to WidgetStyle.recycleDrawable. The items list is
    * emptied rather than nulled, so addItem still works afterwards.
    */
   public final void cleanup() {
      if (this.items != null) {
         int itemCount = this.items.size();

         for(int i = 0; i < itemCount; ++i) {
            RadioItem radioItem = (RadioItem)this.items.get(i);
            if (radioItem != null) {
               radioItem.background = null;
            }
         }
      }

      this.clearItems();
      if (this.uncheckedDrawable != null) {
         this.uncheckedDrawable.setCallback(null);
         WidgetStyle.recycleDrawable(this.uncheckedDrawable);
      }

      if (this.checkedDrawable != null) {
         this.checkedDrawable.setCallback(null);
         WidgetStyle.recycleDrawable(this.checkedDrawable);
      }

      if (this.pressedDrawable != null) {
         this.pressedDrawable.setCallback(null);
         WidgetStyle.recycleDrawable(this.pressedDrawable);
      }

      this.touchListener = null;
   }

   public final void setSkin(WidgetStyle skin) {
      this.skin = skin;
   }

   /**
    * Puts the group into the container with containerParams and gives the container groupParams.
    * The flag stops a second call from adding the group again, which would throw because the group
    * already has a parent.
    */
   public final void attach() {
      if (!this.attached) {
         this.container.setLayoutParams(this.groupParams);
         this.container.addView(this, this.containerParams);
         this.attached = true;
      }

   }

   public final View getContainer() {
      return this.container;
   }

   @Override
   public final void reapplyScale() {
      this.setScalePercent(this.scalePercent);
   }

   @Override
   public final boolean isFocusRequested() {
      return this.interactive;
   }

   /**
    * skin must not be null; each call builds a new pressedDrawable from it, which is how
    * refreshSkin renews the drawable.
    */
   public final void setPressedSkin(WidgetStyle skin) {
      this.pressedSkin = skin;
      this.pressedDrawable = this.pressedSkin.createBackgroundDrawable();
   }

   /**
    * Views and items are cleared together, so loops over items never reach a button that is no
    * longer in the group.
    */
   public final void clearItems() {
      this.removeAllViews();
      this.items.clear();
   }

   /**
    * Re-applies groupParams so changes the setters made to them reach the container.
    */
   public final void refreshLayout() {
      this.container.setLayoutParams(this.groupParams);
   }

   /**
    * With nothing checked the id is -1, findViewById finds no view and null is returned; otherwise
    * the item comes from the button's tag.
    */
   public final RadioItem getCheckedItem() {
      View radioButton = this.findViewById(this.getCheckedRadioButtonId());
      RadioItem radioItem = null;
      if (radioButton != null) {
         radioItem = (RadioItem)radioButton.getTag();
      }

      return radioItem;
   }

   /**
    * setPressedSkin builds a new pressed drawable, then updateFocusState redraws the buttons for
    * the current focus.
    */
   public final void refreshSkin() {
      if (this.skin != null) {
         this.setSkin(this.skin);
      }

      if (this.pressedSkin != null) {
         this.setPressedSkin(this.pressedSkin);
      }

      if (this.isFocused()) {
         this.updateFocusState(true);
      } else {
         this.updateFocusState(false);
      }

   }

   /**
    * Passes each event to touchListener first but never consumes it; the return value is the
    * default RadioGroup decision.
    */
   @Override
   public final boolean onInterceptTouchEvent(MotionEvent ev) {
      if(touchListener != null) {
         touchListener.handleTouch(ev);
      }

      return super.onInterceptTouchEvent(ev);
   }

   /**
    * Elevation goes to each button and not to the group itself, since the parent implementation is
    * not called.
    */
   @Override
   public final void setElevation(float elevation) {
      int itemCount = this.items.size();

      for(int i = 0; i < itemCount; ++i) {
         ((RadioItem)this.items.get(i)).radioButton.setElevation(elevation);
      }

   }

   /**
    * In a vertical group (orientation 1), the height is split between the buttons, so 300 over 3
    * items gives 100 each, with integer division dropping any remainder. In a horizontal group
    * each button takes the full height. With no items the loops do not run, so nothing divides by
    * zero.
    */
   public final void setHeight(int height) {
      this.groupParams.height = height;
      int itemCount = this.items.size();
      int i;
      if (this.getOrientation() == 1) {
        for(i = 0; i < itemCount; ++i) {
            ((RadioItem)this.items.get(i)).radioButton.setHeight(height / itemCount);
         }
      } else {
         for(i = 0; i < itemCount; ++i) {
            ((RadioItem)this.items.get(i)).radioButton.setHeight(height);
         }
      }

   }

   /**
    * Keeps its own copy of the orientation for addItem to choose button layout params.
    */
   @Override
   public final void setOrientation(int mOrientation) {
      this.mOrientation = mOrientation;
      super.setOrientation(mOrientation);
   }

   /**
    * Like setElevation, this applies to the buttons only.
    */
   @Override
   public final void setOutlineProvider(ViewOutlineProvider provider) {
      int itemCount = this.items.size();

      for(int i = 0; i < itemCount; ++i) {
         ((RadioItem)this.items.get(i)).radioButton.setOutlineProvider(provider);
      }

   }

   /**
    * Width 0 with a weight lets the container's parent LinearLayout share out spare width by
    * weight.
    */
   public final void setWeight(float weight) {
      this.groupParams.width = 0;
      this.groupParams.weight = weight;
   }

   /**
    * Mirrors setHeight: a horizontal group (orientation 0) splits the width between buttons, while
    * a vertical one gives each button the full width.
    */
   public final void setWidth(int width) {
      this.groupParams.width = width;
      int itemCount = this.items.size();
      int i;
      if (this.getOrientation() == 0) {
        for(i = 0; i < itemCount; ++i) {
            ((RadioItem)this.items.get(i)).radioButton.setWidth(width / itemCount);
         }
      } else {
        for(i = 0; i < itemCount; ++i) {
            ((RadioItem)this.items.get(i)).radioButton.setWidth(width);
         }
      }

   }

   /**
    * Switches both the container and the group inside it between match parent (-1) and wrap
    * content (-2); the stored flag shapes only buttons added afterwards.
    */
   public final void setFillWidth(boolean fill) {
      this.containerParams.width = fill ? -1 : -2;
      this.groupParams.width = !fill ? -2 : -1;
      this.fillWidth = fill;
   }

   /**
    * On losing focus, every item gets a new background from the normal skin (or none without one),
    * and every unchecked button is reskinned while the checked one keeps its pressed look. The
    * checked item is looked up again for each item. On gaining focus, only the checked button gets
    * the pressed skin.
    */
   public final void updateFocusState(boolean hasFocus) {
      int itemCount;
      RadioItem radioItem;
      RadioItem checkedItem;
      if (!hasFocus) {
         itemCount = this.items.size();

         for(int i = 0; i < itemCount; ++i) {
            radioItem = (RadioItem)this.items.get(i);
            if (radioItem != null) {
               if (this.skin != null) {
                  radioItem.background = this.skin.createBackgroundDrawable();
               } else {
                  radioItem.background = null;
               }

               checkedItem = this.getCheckedItem();
               if (checkedItem == null || checkedItem.radioButton != radioItem.radioButton) {
                  this.applyItemSkin(radioItem.radioButton);
               }
            }
         }
      } else {
         checkedItem = this.getCheckedItem();
         if (checkedItem != null) {
            this.applyPressedSkin(checkedItem.radioButton);
         }
      }

   }

   public final void setItemsEnabled(boolean flag) {
      for(int i = 0; i < this.items.size(); ++i) {
         ((RadioItem)this.items.get(i)).radioButton.setEnabled(flag);
      }

   }
}
