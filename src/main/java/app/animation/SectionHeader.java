/*
 * Holds the view and styling of one section header in a SegmentContainer. applySkin picks a
 * background and text style, the radius methods round that background when it is a PaddedDrawable,
 * and clearBackground detaches it. The background goes on holder when one is set, otherwise on
 * container.
 */
package app.animation;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.solvavo.api.ui.WidgetStyle;

class SectionHeader {
    ViewGroup container;
    TextRow holder;
    WidgetStyle skin;
    boolean roundCorners;
    private SegmentContainer owner;
    private Drawable background;
    
    SectionHeader(SegmentContainer s) {
        owner=s;
        roundCorners = false;
    }

    public final Drawable getBackground() {
        return background;
    }

    /**
     * A skin already stored on this header wins over the argument; with neither, a blue-to-white
     * PaddedDrawable gradient is used.
     */
    public final void applySkin(WidgetStyle skin) {
        if(this.skin != null) {
            background = this.skin.getStyledBackground(true);
        }
        else if (skin != null) {
            background = skin.getStyledBackground(true);
        }
        else {
            background = new PaddedDrawable(180, 
                    new int[] {Color.BLUE, Color.WHITE}, 
                    new float[] {0f, 1f});
        }
        if(holder != null){
            // Text styling follows the argument, not the stored skin: a null argument gives white,
            // bold, 14 sp sans-serif text.
            if(skin != null){
                if(holder.textView != null) {
                    holder.textView.setBackgroundColor(0);
                    skin.applyColorStyle(holder.textView);
                }
            }
            else {
                if(holder.textView != null) {
                    holder.textView.setTextSize(14.0f);
                    holder.textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                    holder.textView.setTextColor(Color.WHITE);
                }
            }
            holder.setBackgroundDrawable(background);
        }
        else {
            // Without a holder, container must be set.
            container.setBackgroundDrawable(background);
        }
    }

    /**
     * Rounds all corners only when no skin radius applies (headerSkin.getCornerRadius() is 0) and rounding or
     * skin borders are requested.
     */
    public final void applyCornerRadius() {
        if(background == null || !(background instanceof PaddedDrawable))
            return;
        int skinRadius = 0;
        PaddedDrawable panDrawable = (PaddedDrawable) background;
        if(owner.headerSkin != null)
            skinRadius = owner.headerSkin.getCornerRadius();
        if((roundCorners || owner.hasSkinBorders) && skinRadius == 0){
            panDrawable.setCornerRadius(owner.headerRadius);
        }
            
        
    }

    /**
     * Same conditions as applyCornerRadius, but only the first four of the eight radius values get
     * headerRadius; the rest are 0.
     */
    public final void applyCornerRadii() {
        if(background == null || !(background instanceof PaddedDrawable))
            return;
        int skinRadius = 0;
        PaddedDrawable panDrawable = (PaddedDrawable) background;
        if(owner.headerSkin != null)
            skinRadius = owner.headerSkin.getCornerRadius();
        if((roundCorners || owner.hasSkinBorders)  && skinRadius == 0){
            panDrawable.setCornerRadii(new float [] {owner.headerRadius, owner.headerRadius, owner.headerRadius,owner.headerRadius,0,0,0,0});
        }
    }

    /**
     * Drops both references after clearing, so applySkin needs a new holder or container before it
     * runs again.
     */
    public final void clearBackground() {
        if(holder != null)
            holder.setBackgroundDrawable(null);
        else if(container!= null)
            container.setBackgroundDrawable(null);
        holder = null;
        container = null;
    }
}
