/*
 * LinearLayout that holds the items of one SegmentContainer. When the segment's parent sits inside
 * a FlexContainer, each measure gives every FlexContainer child the parent's measured height and
 * measures it again.
 */
package app.animation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

final class SegmentSectionLayout extends LinearLayout {
   private android.widget.LinearLayout.LayoutParams layoutParams;
   ArrayList items;
   SectionHeader sectionData;
   ArrayList sections;
   final SegmentContainer segment;

   public SegmentSectionLayout(SegmentContainer segment, Context context) {
      super(context);
      ArrayList itemList = new ArrayList();
      this.items = itemList;
      // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
      android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(-1, -2);
      this.layoutParams = params;
      this.segment = segment;
      this.setLayoutParams(this.layoutParams);
   }

   @Override
   protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      ViewGroup parent = (ViewGroup)this.segment.getParent();
      if(parent != null && parent.getParent() instanceof FlexContainer) {
         int childCount = this.getChildCount();

         int i;
         for(i = 0; i < childCount; ++i) {
            View child = this.getChildAt(i);
            if(child instanceof FlexContainer) {
               // With a refresh pending the height is left as it is, but the child is still
               // measured again.
               if(!this.segment.refreshPending) {
                  FlexContainer flexChild = (FlexContainer)child;
                  int parentHeight = parent.getMeasuredHeight();
                  flexChild.setExplicitHeight(parentHeight);
               }

               child.measure(widthMeasureSpec, heightMeasureSpec);
            }
         }
      }

   }
}
