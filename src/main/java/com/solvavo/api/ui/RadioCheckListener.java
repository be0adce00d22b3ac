/*
 * Keeps each radio button's look in step with its checked state, giving it the group's pressed
 * skin when checked and its normal skin when unchecked; the button's tag supplies its item.
 */
package com.solvavo.api.ui;

import android.widget.CompoundButton;

final class RadioCheckListener implements CompoundButton.OnCheckedChangeListener {
   private RadioGroupWidget radioGroup = null;

   RadioCheckListener(RadioGroupWidget widget) {
      this.radioGroup = widget;
   }

   @Override
   public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      RadioItem radioItem = (RadioItem)buttonView.getTag();
      if (isChecked) {
         this.radioGroup.applyPressedSkin(radioItem.radioButton);
      } else {
         this.radioGroup.applyItemSkin(radioItem.radioButton);
      }

   }
}
