/*
 * Turns a per-property map of percent keyframes into Android view animations for one widget and
 * plays them. onAnimationUpdate captures the parent and view sizes and reads duration, delay,
 * direction, fill mode, iteration count and three Lua callbacks from the config tables. It then
 * calls buildKeyframeAnimations once per property; that method emits one animation per pair of
 * adjacent keyframes, timed by their percents, and calls addSingleKeyframeAnimations to animate
 * from the view's current state when there is only one keyframe or the first is not at 0%. The
 * animations are grouped into AnimationSets by delay value and posted to start after the
 * configured delay, and startAnimationSet plays one set at a time. The static helpers apply edge
 * keyframe values, restore the captured state and fire the callbacks, all reading fields that
 * onAnimationUpdate fills, so it has to run first.
 */
package app.animation;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.TreeMap;

public final class SegmentAnimator extends WidgetAnimator {
   /**
    * Length in milliseconds of one pass; keyframe percents are scaled against it, and
    * onAnimationUpdate resets it to 2000 unless the config gives a duration.
    */
   private int animationDuration;
   /**
    * Milliseconds passed to postDelayed before the grouped sets start.
    */
   private int delay;
   /**
    * Widget weight captured before animating; restoreOriginalState writes it back.
    */
   private float originalWeight;
   /**
    * Keyframe map from the last non-empty onAnimationUpdate: property code to a TreeMap of percent
    * to a SparseArray of SizeValue.
    */
   SparseArray animationMap;
   /**
    * Read from the config table; defaults to 0.
    */
   int direction;
   /**
    * Lua callback, or null or LuaNil when none was given; fireEndEvent clears it after use.
    */
   Object endEvent;
   /**
    * Read from the config table; defaults to 0.
    */
   int fillMode;
   /**
    * Lua callback for the start; fireStartEvent clears it so it fires at most once per
    * configuration.
    */
   Object startEvent;
   /**
    * Defaults to 1; a configured 0 is stored as Integer.MAX_VALUE.
    */
   int iterationCount;
   /**
    * Lua callback for the end of each iteration; kept after firing, so it can fire on every
    * iteration.
    */
   Object iterationEndEvent;
   /**
    * Measured size of the view when onAnimationUpdate ran; restoreOriginalState reapplies it, and
    * the position branches for properties 5 and 6 subtract it.
    */
   int originalHeight;
   int originalWidth;
   /**
    * Parent measured sizes; percentage values become pixels against these, e.g. 40 with a parent
    * height of 800 gives 320.
    */
   int parentHeight = 0;
   int parentWidth = 0;
   /**
    * Negated scroll position of the view, written by addSingleKeyframeAnimations and added by the
    * translate branches of buildKeyframeAnimations.
    */
   private int scrollOffset = 0;
   /**
    * The widget's own view, taken from widget.getWidget() in onAnimationUpdate.
    */
   View view;

   /**
    * Only stores the widget in the inherited field; sizes, view and settings stay unset until
    * onAnimationUpdate runs.
    */
   public SegmentAnimator(LuaWidget widget) {
      this.widget = widget;
   }

   /**
    * Used when the first keyframe is not at 0% or only one keyframe exists: animates from the
    * view's current state to each keyframe value, starting at offset 0 and lasting until that
    * keyframe's percent. The last key is skipped unless it is the only one.
    */
   private void addSingleKeyframeAnimations(TreeMap keyframes, int property, ArrayList entries) {
      // TreeMap keys come back in ascending Float order, so keys[0] is the earliest percent.
      Object[] keys = keyframes.keySet().toArray();

      // With keys 30, 60 and 100 only 30 and 60 are processed; with a single key 50 that key is
      // processed.
      for(int keyIndex = 0; keyIndex < (keys.length == 1 ? 1 : keys.length - 1); ++keyIndex) {
         float keyPercent = ((Float)keys[keyIndex]).floatValue();
         SparseArray values = (SparseArray)keyframes.get(Float.valueOf(keyPercent));

         for(int valueIndex = 0; valueIndex < values.size(); ++valueIndex) {
            float value = ((SizeValue)values.get(values.keyAt(valueIndex))).value;
            AnimationEntry entry = new AnimationEntry();
            LinearInterpolator interpolator = new LinearInterpolator();
            // Reset for every value; only the translate and position branches set it again, and
            // the value written last stays in the field for buildKeyframeAnimations.
            this.scrollOffset = 0;
            // Each animation runs from time 0 to the keyframe's percent of the total, e.g. 30% of
            // 2000 ms gives 600 ms.
            int duration = (int)(keyPercent / 100.0F * (float)this.animationDuration);
            if(property == 0) {
               // Starts from the view's actual current height, not the captured measured one; the
               // target is a percent of the parent height, and the width slots are left at 0.
               int height = this.view.getHeight();
               int targetHeight = (int)(value / 100.0F * (float)this.parentHeight);
               ResizeAnimation heightAnimation = new ResizeAnimation(this.widget, 0.0F, (float)height, 0.0F, (float)targetHeight);
               heightAnimation.setDuration((long)duration);
               heightAnimation.setStartOffset(0L);
               heightAnimation.setSourceInterpolator(interpolator);
               entry.animation = heightAnimation;
               entries.add(entry);
            } else {
               ResizeAnimation widthAnimation;
               if(property == 1) {
                  int width = this.view.getWidth();
                  int targetWidth = (int)(value / 100.0F * (float)this.parentWidth);
                  widthAnimation = new ResizeAnimation(this.widget, (float)width, 0.0F, (float)targetWidth, 0.0F);
                  widthAnimation.setDuration((long)duration);
                  widthAnimation.setStartOffset(0L);
                  widthAnimation.setSourceInterpolator(interpolator);
                  entry.animation = widthAnimation;
                  entries.add(entry);
               } else if(property != 3 && property != 10) {
                  if(property != 4 && property != 9) {
                     if(property == 2) {
                        // Both ends are truncated to whole numbers: weight 2.5 with value 50
                        // animates from 2 to 1.
                        int weight = (int)this.widget.getWeight();
                        int targetWeight = (int)(value / 100.0F * this.widget.getWeight());
                        WeightAnimation weightAnimation = new WeightAnimation(this.widget, (float)weight, (float)targetWeight);
                        weightAnimation.setDuration((long)duration);
                        weightAnimation.setStartOffset(0L);
                        weightAnimation.setSourceInterpolator(interpolator);
                        entry.animation = weightAnimation;
                        entries.add(entry);
                     } else if(property == 5) {
                        // Example: scrollY -50 gives scrollOffset 50; with originalHeight 100,
                        // value 50 and parentHeight 800, fromY is -50 and toY is 300.
                        this.scrollOffset = -this.view.getScrollY();
                        int toY = (int)(value / 100.0F * (float)this.parentHeight - (float)this.originalHeight);
                        int fromY = this.scrollOffset - this.originalHeight;
                        PositionAnimation positionAnimation = new PositionAnimation(this.widget, 0, fromY, 0, toY);
                        positionAnimation.setDuration((long)duration);
                        positionAnimation.setStartOffset(0L);
                        positionAnimation.setSourceInterpolator(interpolator);
                        entry.animation = positionAnimation;
                        entries.add(entry);
                     } else if(property == 6) {
                        // Example: scrollX -20 gives scrollOffset 20; with originalWidth 100,
                        // value 25 and parentWidth 400, fromX is -80 and toX is 20.
                        this.scrollOffset = -this.view.getScrollX();
                        int fromX = this.scrollOffset - this.originalWidth;
                        int offsetX = (int)(value / 100.0F * (float)this.parentWidth) + this.scrollOffset;
                        int toX = offsetX - this.originalWidth;
                        PositionAnimation positionAnimation = new PositionAnimation(this.widget, fromX, 0, toX, 0);
                        positionAnimation.setDuration((long)duration);
                        positionAnimation.setStartOffset(0L);
                        positionAnimation.setSourceInterpolator(interpolator);
                        entry.animation = positionAnimation;
                        entries.add(entry);
                     } else if(property == 15) {
                        // Rotates from 0 to the truncated value with axis argument 0; property 16
                        // passes AXIS_Y instead.
                        Rotate3dAnimation rotation = new Rotate3dAnimation(this.view, 0, (int)value, -1, -1, 0);
                        rotation.setDuration((long)duration);
                        rotation.setStartOffset(0L);
                        rotation.setSourceInterpolator(interpolator);
                        entry.animation = rotation;
                        entries.add(entry);
                     } else if(property == 16) {
                        Rotate3dAnimation rotation = new Rotate3dAnimation(this.view, 0, (int)value, -1, -1, Rotate3dAnimation.AXIS_Y);
                        rotation.setDuration((long)duration);
                        rotation.setStartOffset(0L);
                        rotation.setSourceInterpolator(interpolator);
                        entry.animation = rotation;
                        entries.add(entry);
                     } else if(property == 12) {
                        // Pivot is the centre of the measured size using integer division, so a
                        // width of 101 gives 50.
                        float pivotX = (float)(this.originalWidth / 2);
                        float pivotY = (float)(this.originalHeight / 2);
                        // The value is truncated before scaling, so 1.5 scales X from 0 to 1 while
                        // Y stays at 1.
                        InterpolatedScaleAnimation scale = new InterpolatedScaleAnimation(0.0F, (float)((int)value), 1.0F, 1.0F, pivotX, pivotY);
                        scale.setDuration((long)duration);
                        scale.setStartOffset(0L);
                        scale.setSourceInterpolator(interpolator);
                        entry.animation = scale;
                        entries.add(entry);
                     } else if(property == 13) {
                        float pivotX = (float)(this.originalWidth / 2);
                        float pivotY = (float)(this.originalHeight / 2);
                        InterpolatedScaleAnimation scale = new InterpolatedScaleAnimation(1.0F, 1.0F, 0.0F, (float)((int)value), pivotX, pivotY);
                        scale.setDuration((long)duration);
                        scale.setStartOffset(0L);
                        scale.setSourceInterpolator(interpolator);
                        entry.animation = scale;
                        entries.add(entry);
                     } else if(property == 18) {
                        // Skews from 0 to the truncated value with axis argument 0; property 19
                        // passes AXIS_Y.
                        SkewAnimation skew = new SkewAnimation(0, (int)value, -1, -1, 0);
                        skew.setDuration((long)duration);
                        skew.setStartOffset(0L);
                        skew.setSourceInterpolator(interpolator);
                        entry.animation = skew;
                        entries.add(entry);
                     } else if(property == 19) {
                        SkewAnimation skew = new SkewAnimation(0, (int)value, -1, -1, SkewAnimation.AXIS_Y);
                        skew.setDuration((long)duration);
                        skew.setStartOffset(0L);
                        skew.setSourceInterpolator(interpolator);
                        entry.animation = skew;
                        entries.add(entry);
                     } else if(property == 20) {
                        // Only the truncated target value is passed; there is no start value.
                        VisibilityAnimation visibility = new VisibilityAnimation(this.widget, (int)value);
                        visibility.setDuration((long)duration);
                        visibility.setStartOffset(0L);
                        visibility.setSourceInterpolator(interpolator);
                        entry.animation = visibility;
                        entries.add(entry);
                     }
                  } else {
                     // Example: scrollX -20 gives offset 20; value 25 with parentWidth 400
                     // translates X from 20 to 120.
                     this.scrollOffset = -this.view.getScrollX();
                     int fromX = this.scrollOffset;
                     int toX = (int)(value / 100.0F * (float)this.parentWidth) + this.scrollOffset;
                     InterpolatedTranslateAnimation translation = new InterpolatedTranslateAnimation((float)fromX, (float)toX, 0.0F, 0.0F);
                     translation.setDuration((long)duration);
                     translation.setStartOffset(0L);
                     translation.setSourceInterpolator(interpolator);
                     entry.animation = translation;
                     entries.add(entry);
                  }
               } else {
                  // Here the offset is added to fromY only; toY is the plain percent of the parent
                  // height.
                  this.scrollOffset = -this.view.getScrollY();
                  int toY = (int)(value / 100.0F * (float)this.parentHeight);
                  int fromY = this.scrollOffset;
                  InterpolatedTranslateAnimation translation = new InterpolatedTranslateAnimation(0.0F, 0.0F, (float)fromY, (float)toY);
                  translation.setDuration((long)duration);
                  translation.setStartOffset(0L);
                  translation.setSourceInterpolator(interpolator);
                  entry.animation = translation;
                  entries.add(entry);
               }
            }
         }
      }

   }

   /**
    * Adds to scheduledEntries one animation per value for each adjacent keyframe pair, lasting
    * from one percent to the next; keys 25 and 75 with 2000 ms give a 1000 ms animation at offset
    * 500 ms.
    */
   private void buildKeyframeAnimations(TreeMap keyframes, int property, ArrayList entries, ArrayList scheduledEntries) {
      // With one key there is no pair, so the loop below does nothing and only the current-state
      // animations are added.
      if(keyframes.size() == 1) {
         this.addSingleKeyframeAnimations(keyframes, property, scheduledEntries);
      }

      Object[] keys = keyframes.keySet().toArray();

      for(int keyIndex = 0; keyIndex < keys.length - 1; ++keyIndex) {
         float startPercent = ((Float)keys[keyIndex]).floatValue();
         float endPercent = ((Float)keys[keyIndex + 1]).floatValue();
         SparseArray startValues = (SparseArray)keyframes.get(Float.valueOf(startPercent));
         SparseArray endValues = (SparseArray)keyframes.get(Float.valueOf(endPercent));

         for(int valueIndex = 0; valueIndex < startValues.size(); ++valueIndex) {
            AnimationEntry entry = new AnimationEntry();
            SizeValue startValue = (SizeValue)startValues.get(startValues.keyAt(valueIndex));
            // The end value is found by the start value's property name, so every name in one
            // keyframe has to appear in the next; otherwise endValue is null and the next lines
            // throw.
            SizeValue endValue = (SizeValue)endValues.get(startValue.propertyName);
            int propertyName = startValue.propertyName;
            float from = startValue.value;
            float to = endValue.value;
            int duration = (int)((endPercent - startPercent) / 100.0F * (float)this.animationDuration);
            int startOffset = (int)(startPercent / 100.0F * (float)this.animationDuration);
            // The easing comes from the start keyframe's extraValue, so it applies to the segment
            // leaving that keyframe.
            Interpolator interpolator = this.createInterpolator(startValue.extraValue);
            // Order matters: the reset comes first, then addSingleKeyframeAnimations may overwrite
            // scrollOffset with the negated scroll, which the translate branches below add.
            this.scrollOffset = 0;
            // Runs for each value of the first pair when the first keyframe is not at 0%, passing
            // that value's property name.
            if(startPercent != 0.0F && keyIndex == 0) {
               this.addSingleKeyframeAnimations(keyframes, propertyName, scheduledEntries);
            }

            // Branches are chosen by the value's propertyName, not by the property argument.
            if(propertyName == 0) {
               // Example: from 10 to 50 with parentHeight 800 resizes the height from 80 to 400
               // pixels.
               int fromHeight = (int)(from / 100.0F * (float)this.parentHeight);
               int toHeight = (int)(to / 100.0F * (float)this.parentHeight);
               ResizeAnimation resize = new ResizeAnimation(this.widget, 0.0F, (float)fromHeight, 0.0F, (float)toHeight);
               resize.setDuration((long)duration);
               resize.setStartOffset((long)startOffset);
               resize.setSourceInterpolator(interpolator);
               entry.animation = resize;
               scheduledEntries.add(entry);
            } else if(propertyName == 1) {
               int fromWidth = (int)(from / 100.0F * (float)this.parentWidth);
               int toWidth = (int)(to / 100.0F * (float)this.parentWidth);
               ResizeAnimation resize = new ResizeAnimation(this.widget, (float)fromWidth, 0.0F, (float)toWidth, 0.0F);
               resize.setDuration((long)duration);
               resize.setStartOffset((long)startOffset);
               resize.setSourceInterpolator(interpolator);
               entry.animation = resize;
               scheduledEntries.add(entry);
            } else if(propertyName == 3) {
               int fromY = (int)(from / 100.0F * (float)this.parentHeight) + this.scrollOffset;
               int toY = (int)(to / 100.0F * (float)this.parentHeight) + this.scrollOffset;
               InterpolatedTranslateAnimation translation = new InterpolatedTranslateAnimation(0.0F, 0.0F, (float)fromY, (float)toY);
               translation.setDuration((long)duration);
               translation.setStartOffset((long)startOffset);
               translation.setSourceInterpolator(interpolator);
               entry.animation = translation;
               scheduledEntries.add(entry);
            } else if(propertyName == 4) {
               int fromX = (int)(from / 100.0F * (float)this.parentWidth) + this.scrollOffset;
               int toX = (int)(to / 100.0F * (float)this.parentWidth) + this.scrollOffset;
               InterpolatedTranslateAnimation translation = new InterpolatedTranslateAnimation((float)fromX, (float)toX, 0.0F, 0.0F);
               translation.setDuration((long)duration);
               translation.setStartOffset((long)startOffset);
               translation.setSourceInterpolator(interpolator);
               entry.animation = translation;
               scheduledEntries.add(entry);
            } else if(propertyName == 2) {
               int fromWeight = (int)(from / 100.0F * this.widget.getWeight());
               int toWeight = (int)(to / 100.0F * this.widget.getWeight());
               WeightAnimation weightAnimation = new WeightAnimation(this.widget, (float)fromWeight, (float)toWeight);
               weightAnimation.setDuration((long)duration);
               weightAnimation.setStartOffset((long)startOffset);
               weightAnimation.setSourceInterpolator(interpolator);
               entry.animation = weightAnimation;
               scheduledEntries.add(entry);
            } else if(propertyName == 5) {
               // Example: 50% of 800 with scrollOffset 0 and originalHeight 100 gives 300.
               int fromY = (int)(from / 100.0F * (float)this.parentHeight) + this.scrollOffset - this.originalHeight;
               int toY = (int)(to / 100.0F * (float)this.parentHeight) + this.scrollOffset - this.originalHeight;
               InterpolatedTranslateAnimation translation = new InterpolatedTranslateAnimation(0.0F, 0.0F, (float)fromY, (float)toY);
               translation.setDuration((long)duration);
               translation.setStartOffset((long)startOffset);
               translation.setSourceInterpolator(interpolator);
               entry.animation = translation;
               scheduledEntries.add(entry);
            } else if(propertyName == 6) {
               int fromX = (int)(from / 100.0F * (float)this.parentWidth) + this.scrollOffset - this.originalWidth;
               int toX = (int)(to / 100.0F * (float)this.parentWidth) + this.scrollOffset - this.originalWidth;
               InterpolatedTranslateAnimation translation = new InterpolatedTranslateAnimation((float)fromX, (float)toX, 0.0F, 0.0F);
               translation.setDuration((long)duration);
               translation.setStartOffset((long)startOffset);
               translation.setSourceInterpolator(interpolator);
               entry.animation = translation;
               scheduledEntries.add(entry);
            } else if(propertyName == 9) {
               int fromX = (int)(from / 100.0F * (float)this.parentWidth) + this.scrollOffset;
               int toX = (int)(to / 100.0F * (float)this.parentWidth) + this.scrollOffset;
               InterpolatedTranslateAnimation translation = new InterpolatedTranslateAnimation((float)fromX, (float)toX, 0.0F, 0.0F);
               translation.setDuration((long)duration);
               translation.setStartOffset((long)startOffset);
               translation.setSourceInterpolator(interpolator);
               entry.animation = translation;
               scheduledEntries.add(entry);
            } else if(propertyName == 10) {
               int fromY = (int)(from / 100.0F * (float)this.parentHeight) + this.scrollOffset;
               int toY = (int)(to / 100.0F * (float)this.parentHeight) + this.scrollOffset;
               InterpolatedTranslateAnimation translation = new InterpolatedTranslateAnimation(0.0F, 0.0F, (float)fromY, (float)toY);
               translation.setDuration((long)duration);
               translation.setStartOffset((long)startOffset);
               translation.setSourceInterpolator(interpolator);
               entry.animation = translation;
               scheduledEntries.add(entry);
            } else if(propertyName == 15) {
               // Both ends are truncated, so 45.7 to 90.2 rotates from 45 to 90.
               Rotate3dAnimation rotation = new Rotate3dAnimation(this.view, (int)from, (int)to, -1, -1, 0);
               rotation.setDuration((long)duration);
               rotation.setStartOffset((long)startOffset);
               rotation.setSourceInterpolator(interpolator);
               entry.animation = rotation;
               scheduledEntries.add(entry);
            } else if(propertyName == 16) {
               Rotate3dAnimation rotation = new Rotate3dAnimation(this.view, (int)from, (int)to, -1, -1, Rotate3dAnimation.AXIS_Y);
               rotation.setDuration((long)duration);
               rotation.setStartOffset((long)startOffset);
               rotation.setSourceInterpolator(interpolator);
               entry.animation = rotation;
               scheduledEntries.add(entry);
            } else if(propertyName == 12) {
               float pivotX = (float)(this.originalWidth / 2);
               float pivotY = (float)(this.originalHeight / 2);
               // Scale ends are truncated to whole factors around the centre pivot; Y stays at 1.
               InterpolatedScaleAnimation scale = new InterpolatedScaleAnimation((float)((int)from), (float)((int)to), 1.0F, 1.0F, pivotX, pivotY);
               scale.setDuration((long)duration);
               scale.setStartOffset((long)startOffset);
               scale.setSourceInterpolator(interpolator);
               entry.animation = scale;
               scheduledEntries.add(entry);
            } else if(propertyName == 13) {
               float pivotX = (float)(this.originalWidth / 2);
               float pivotY = (float)(this.originalHeight / 2);
               InterpolatedScaleAnimation scale = new InterpolatedScaleAnimation(1.0F, 1.0F, (float)((int)from), (float)((int)to), pivotX, pivotY);
               scale.setDuration((long)duration);
               scale.setStartOffset((long)startOffset);
               scale.setSourceInterpolator(interpolator);
               entry.animation = scale;
               scheduledEntries.add(entry);
            } else if(propertyName == 18) {
               SkewAnimation skew = new SkewAnimation((int)from, (int)to, -1, -1, 0);
               skew.setDuration((long)duration);
               skew.setStartOffset((long)startOffset);
               skew.setSourceInterpolator(interpolator);
               entry.animation = skew;
               scheduledEntries.add(entry);
            } else if(propertyName == 19) {
               SkewAnimation skew = new SkewAnimation((int)from, (int)to, -1, -1, SkewAnimation.AXIS_Y);
               skew.setDuration((long)duration);
               skew.setStartOffset((long)startOffset);
               skew.setSourceInterpolator(interpolator);
               entry.animation = skew;
               scheduledEntries.add(entry);
            } else if(propertyName == 20) {
               // Only the target value is used; the start value of the pair is ignored.
               VisibilityAnimation visibility = new VisibilityAnimation(this.widget, (int)to);
               visibility.setDuration((long)duration);
               visibility.setStartOffset((long)startOffset);
               visibility.setSourceInterpolator(interpolator);
               entry.animation = visibility;
               scheduledEntries.add(entry);
            }
         }
      }

   }

   // edge 0 applies the values of the last keyframe, edge 1 those of the first
   static void applyKeyframeValues(SegmentAnimator animator, SparseArray animationMap, int edge) {
      // Only properties 0 to 6 and 20 change the widget here; rotation, scale and skew values are
      // passed over.
      for(int i = 0; i < animationMap.size(); ++i) {
         int property = animationMap.keyAt(i);
         TreeMap keyframes = (TreeMap)animationMap.get(property);
         float keyPercent = 0.0F;
         // A property with no keyframes is skipped.
         if(keyframes.size() != 0) {
            Object[] keys = keyframes.keySet().toArray();
            if(edge == 0) {
               keyPercent = ((Float)keys[keys.length - 1]).floatValue();
            } else if(edge == 1) {
               keyPercent = ((Float)keys[0]).floatValue();
            }

            // An edge other than 0 or 1 leaves keyPercent at 0, so the 0% keyframe is looked up.
            SparseArray values = (SparseArray)keyframes.get(Float.valueOf(keyPercent));

            for(int j = 0; j < values.size(); ++j) {
               SizeValue sizeValue = (SizeValue)values.get(values.keyAt(j));
               if(sizeValue != null) {
                  float value = sizeValue.value;
                  if(property == 0) {
                     // Percent of the parent height, truncated to pixels: 25 of 800 gives 200.
                     Integer height = Integer.valueOf((int)(value / 100.0F * (float)animator.parentHeight));
                     animator.widget.setHeight(height.intValue());
                  } else if(property == 1) {
                     Integer width = Integer.valueOf((int)(value / 100.0F * (float)animator.parentWidth));
                     animator.widget.setWidth(width.intValue());
                  } else if(property == 3) {
                     Integer offsetY = Integer.valueOf((int)(value / 100.0F * (float)animator.parentHeight));
                     // Scrolling to a negative Y shifts the content down by offsetY, while X is
                     // kept.
                     animator.view.scrollTo(animator.view.getScrollX(), -offsetY.intValue());
                  } else if(property == 4) {
                     Integer offsetX = Integer.valueOf((int)(value / 100.0F * (float)animator.parentWidth));
                     animator.view.scrollTo(-offsetX.intValue(), animator.view.getScrollY());
                  } else if(property == 2) {
                     Float weight = Float.valueOf(value / 100.0F * animator.widget.getWeight());
                     animator.widget.setWeight(weight.floatValue());
                  } else if(property == 5) {
                     Integer offsetY = Integer.valueOf((int)(value / 100.0F * (float)animator.parentHeight));
                     // Both scroll coordinates are moved back by originalHeight; the X coordinate
                     // keeps the current scroll.
                     animator.view.scrollTo(animator.view.getScrollX() - animator.originalHeight, -offsetY.intValue() - animator.originalHeight);
                  } else if(property == 6) {
                     Integer offsetX = Integer.valueOf((int)(value / 100.0F * (float)animator.parentWidth));
                     animator.view.scrollTo(-offsetX.intValue() - animator.originalWidth, animator.view.getScrollY() - animator.originalWidth);
                  } else if(property == 20) {
                     // The value is truncated before it reaches setVisible.
                     animator.widget.setVisible((int)value);
                  }
               }
            }
         }
      }

   }

   /**
    * Puts back the measured size and weight captured by onAnimationUpdate; the first scrollTo
    * zeroes Y and the second zeroes X, so the view ends at scroll (0, 0).
    */
   final void restoreOriginalState() {
      this.widget.setHeight(Integer.valueOf(this.originalHeight).intValue());
      this.widget.setWidth(Integer.valueOf(this.originalWidth).intValue());
      this.view.scrollTo(this.view.getScrollX(), 0);
      this.view.scrollTo(0, this.view.getScrollY());
      this.widget.setWeight(Float.valueOf(this.originalWeight).floatValue());
   }

   /**
    * Calls the start callback with the animator as its only argument; exceptions are printed and
    * not rethrown.
    */
   static void fireStartEvent(SegmentAnimator animator) {
      if(animator.startEvent != null && animator.startEvent != LuaNil.nil) {
         try {
            ((Function)animator.startEvent).execute(new Object[]{animator});
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      // Cleared even when the callback was absent or threw, so it runs at most once until
      // onAnimationUpdate sets it again.
      animator.startEvent = null;
   }

   /**
    * Unlike the start and end callbacks this one is not cleared, so each call can fire it again.
    */
   static void fireIterationEndEvent(SegmentAnimator animator) {
      if(animator.iterationEndEvent != null && animator.iterationEndEvent != LuaNil.nil) {
         try {
            ((Function)animator.iterationEndEvent).execute(new Object[]{animator});
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Restores only when the captured view size exceeds the parent in either dimension.
    */
   static void restoreIfLargerThanParent(SegmentAnimator animator) {
      if(animator.originalWidth > animator.parentWidth || animator.originalHeight > animator.parentHeight) {
         animator.restoreOriginalState();
      }

   }

   /**
    * Calls the end callback with the animator; exceptions are printed and not rethrown.
    */
   static void fireEndEvent(SegmentAnimator animator) {
      if(animator.endEvent != null && animator.endEvent != LuaNil.nil) {
         try {
            ((Function)animator.endEvent).execute(new Object[]{animator});
            animator.endEvent = null;
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      // Cleared in every case, so the end callback fires at most once per configuration.
      animator.endEvent = null;
   }

   @Override
   public final void onAnimationUpdate(SparseArray keyframeMap, boolean flag, Object config, Object callbacks) {
      // An empty map does nothing and leaves every field from the previous call as it was.
      if(keyframeMap.size() > 0) {
         // Measured sizes are read now; a view that has not been measured yet reports 0, which
         // turns every percent into 0 pixels.
         this.parentHeight = this.widget.getParent().getWidget().getMeasuredHeight();
         this.parentWidth = this.widget.getParent().getWidget().getMeasuredWidth();
         this.view = this.widget.getWidget();
         this.originalHeight = this.view.getMeasuredHeight();
         this.originalWidth = this.view.getMeasuredWidth();
         this.originalWeight = this.widget.getWeight();
         // Defaults that the config table can override below.
         this.animationDuration = 2000;
         this.iterationCount = 1;
         this.direction = 0;
         this.delay = 0;
         this.fillMode = 0;
         this.animationMap = keyframeMap;
         this.startEvent = null;
         this.endEvent = null;
         this.iterationEndEvent = null;
         // Callbacks are read only from a LuaTable; missing entries come back as LuaNil, which the
         // fire helpers skip.
         if(callbacks != LuaNil.nil) {
            Object endCallback = ((LuaTable)callbacks).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_END);
            this.endEvent = endCallback;
            Object startCallback = ((LuaTable)callbacks).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_START);
            this.startEvent = startCallback;
            Object iterationEndCallback = ((LuaTable)callbacks).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END);
            this.iterationEndEvent = iterationEndCallback;
         }

         if(config != LuaNil.nil) {
            Object durationValue = ((LuaTable)config).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DURATION);
            if(durationValue != LuaNil.nil) {
               // Lua numbers arrive as Double and are truncated, so 1500.9 becomes 1500 ms.
               this.animationDuration = ((Double)durationValue).intValue();
            }

            Object delayValue = ((LuaTable)config).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DELAY);
            if(delayValue != LuaNil.nil) {
               this.delay = ((Double)delayValue).intValue();
            }

            Object fillModeValue = ((LuaTable)config).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_FILL_MODE);
            if(fillModeValue != LuaNil.nil) {
               this.fillMode = ((Double)fillModeValue).intValue();
            }

            Object directionValue = ((LuaTable)config).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DIRECTION);
            if(directionValue != LuaNil.nil) {
               this.direction = ((Double)directionValue).intValue();
            }

            Object iterationCountValue = ((LuaTable)config).getTable(LuaWidget.ATTR_WIDGET_ANIMATION_ITERATION_COUNT);
            if(iterationCountValue != LuaNil.nil) {
               this.iterationCount = ((Double)iterationCountValue).intValue();
               // A count of 0 repeats with no practical end, so the iteration-end and end
               // callbacks are dropped.
               if(this.iterationCount == 0) {
                  this.iterationCount = 2147483647;
                  this.iterationEndEvent = null;
                  this.endEvent = null;
               }
            }
         }

         ArrayList entries = new ArrayList();
         ArrayList scheduledEntries = new ArrayList();

         // Every property adds to scheduledEntries; the entries list is passed along as well.
         for(int i = 0; i < keyframeMap.size(); ++i) {
            int property = keyframeMap.keyAt(i);
            this.buildKeyframeAnimations((TreeMap)keyframeMap.get(property), property, entries, scheduledEntries);
         }

         if(scheduledEntries.size() > 0) {
            SparseArray animationSets = new SparseArray();

            for(int i = 0; i < scheduledEntries.size(); ++i) {
               AnimationEntry entry = (AnimationEntry)scheduledEntries.get(i);
               WidgetContext host = entry.animation;
               // Animations are grouped by the int value of the host's getDelay, one AnimationSet
               // per distinct value.
               int delayKey = (int)host.getDelay();
               int setKey;
               AnimationSet set;
               // A negative index means no set exists for this delay yet.
               if(animationSets.indexOfKey(delayKey) < 0) {
                  // false keeps each child's own interpolator instead of sharing the set's.
                  set = new AnimationSet(false);
                  setKey = (int)host.getDelay();
                  animationSets.put(setKey, set);
               } else {
                  setKey = animationSets.keyAt(animationSets.indexOfKey(delayKey));
                  set = (AnimationSet)animationSets.get(setKey);
               }

               if(set != null && entry != null) {
                  // The start offset is reset to 0 before the animation joins its set.
                  host.resetStartOffset(0L);
                  Animation animation = host.getAnimation();
                  set.addAnimation(animation);
               }
            }

            // StartAnimationsTask gets the sets, which SparseArray keeps in ascending order of
            // delay.
            this.view.postDelayed(new StartAnimationsTask(this, animationSets), (long)this.delay);
         }
      }

   }

   /**
    * Starts the set at the given index; forward play uses each child's effective interpolator,
    * backward play its source interpolator.
    */
   final void startAnimationSet(View target, SparseArray animationSets, int index, boolean forward) {
      if(forward) {
         // A negative index starts nothing in the forward direction.
         if(index >= 0) {
            AnimationSet set = (AnimationSet)animationSets.get(animationSets.keyAt(index));

            for(Animation animation : set.getAnimations()) {
               Interpolator interpolator = ((WidgetContext)animation).getEffectiveInterpolator();
               animation.setInterpolator(interpolator);
            }

            // The listener gets the index, the sets, the view and the direction.
            target.startAnimation(set);
            ChildAnimationListener listener = new ChildAnimationListener(this, index, animationSets, target, forward);
            set.setAnimationListener(listener);
         }
      } else if(animationSets.size() > index) {
         AnimationSet set = (AnimationSet)animationSets.get(animationSets.keyAt(index));

         for(Animation animation : set.getAnimations()) {
            Interpolator interpolator = ((WidgetContext)animation).getSourceInterpolator();
            animation.setInterpolator(interpolator);
         }

         target.startAnimation(set);
         HideAnimationListener listener = new HideAnimationListener(this, index, target, animationSets, forward);
         set.setAnimationListener(listener);
      }

   }
}
