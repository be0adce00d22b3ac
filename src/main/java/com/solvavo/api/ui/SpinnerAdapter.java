/*
 * Feeds a spinner with rows built on the platform's simple spinner item layout, for both the
 * closed view and the drop-down list. Each row's text, gravity, single-line, ellipsize, padding
 * and text appearance come from the owning AdjustableScroll, which is read on every bind. A newly
 * inflated row gets a SpinnerViewHolder stored in its tag, so recycled rows reuse the cached text
 * view. Drop-down holders are also registered with the owner, and drop-down rows are collected in
 * the owner's view list, which the constructor resets.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;

final class SpinnerAdapter extends ArrayAdapter {
    
    private AdjustableScroll owner;
    
    public SpinnerAdapter(final AdjustableScroll owner, final Context context) {
        super(context, android.R.layout.simple_spinner_item);
        
        this.owner = owner;
        // Creating an adapter replaces the owner's view list with an empty one, so rows collected
        // for an earlier adapter are no longer listed.
        owner.views = new ArrayList<View>();
    }

    @Override
    public View getDropDownView(final int position, View convertView, final ViewGroup parent) {
        
        SpinnerViewHolder holder;
        
        // Only a newly inflated row gets a holder; a recycled row already carries its holder in
        // the tag set below.
        if (convertView == null) {
            convertView = super.getDropDownView(position, convertView, parent);
            holder = new SpinnerViewHolder(owner);
            holder.textView = (TextView) convertView.findViewById(android.R.id.text1);
            holder.textView.setGravity(owner.gravity);
            
            // Update the layout params of the textview
            holder.textView.getLayoutParams().width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            
            // Save the text view's ellipsize, restored when single line is off
            owner.savedDropDownEllipsize = holder.textView.getEllipsize();
            
            convertView.setTag(holder);
            // Register the new holder
            owner.addViewHolder(holder);
        }
        else {
            holder = (SpinnerViewHolder) convertView.getTag();
        }
        
        // Text is read from the owner's item list at this position, and single-line and ellipsize
        // are set again on every bind, because a recycled row may still hold an earlier item's
        // settings.
        holder.textView.setText(((SpinnerItem) owner.items.getItem(position)).value);
        holder.textView.setSingleLine(owner.dropDownSingleLine);
        if (owner.dropDownSingleLine) {
            holder.textView.setEllipsize(owner.dropDownEllipsize);
        }
        else {
            // This restores the value saved when the most recently inflated drop-down row was
            // created.
            holder.textView.setEllipsize(owner.savedDropDownEllipsize);
        }
        AdjustableScroll.applyTextAppearance(owner, holder.textView, false);
        
        // A recycled row passes through here many times, so the contains check keeps each row in
        // the list only once.
        if (!owner.views.contains(convertView)) {
            owner.views.add(convertView);
        }
        
        // Content description if any
        final SpinnerItem currentItem = (SpinnerItem) owner.items.getItem(position);
        // An item with a description gets it set on its row; otherwise, on API 16 and later, the
        // row is marked as not important for accessibility.
        if (currentItem.contentDescription != null) {
            convertView.setContentDescription(currentItem.contentDescription);
        }
        else if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            convertView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        
        return convertView;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        SpinnerViewHolder holder;
        
        if (convertView == null) {
            convertView = super.getView(position, convertView, parent);
            holder = new SpinnerViewHolder(owner);
            holder.textView = (TextView) convertView.findViewById(android.R.id.text1);
            holder.textView.setGravity(owner.gravity);
            // In the closed view the text appearance is applied only when the row is created, not
            // on each bind as in the drop-down path.
            AdjustableScroll.applyTextAppearance(owner, holder.textView, false);
            
            // Save the text view's ellipsize, restored when single line is off
            owner.savedEllipsize = holder.textView.getEllipsize();
            
            convertView.setTag(holder);
        }
        else {
            holder = (SpinnerViewHolder) convertView.getTag();
        }
        
        // With null padding the row keeps the padding of the inflated layout.
        if (owner.padding != null) {
            holder.textView.setPadding(owner.padding.left, owner.padding.top, owner.padding.right, owner.padding.bottom);
        }
        holder.textView.setText(((SpinnerItem) owner.items.getItem(position)).value);
        holder.textView.setSingleLine(owner.singleLine);
        // This works like the drop-down rule above, but uses the closed-view single-line,
        // ellipsize and saved values.
        if (owner.singleLine) {
            holder.textView.setEllipsize(owner.ellipsize);
        }
        else {
            holder.textView.setEllipsize(owner.savedEllipsize);
        }
        
        return convertView;
    }
}
