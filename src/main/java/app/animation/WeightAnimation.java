/*
 * Moves a widget's layout weight in a straight line from a start to an end value, setting it on
 * the widget in each frame. Through WidgetContext it can be grouped by its delay and run in
 * reverse: setSourceInterpolator stores the given interpolator and a counterpart for the reverse
 * run, and the two getters return them.
 */
package app.animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

/**
 * Animates the layout weight of a widget from one value to another.
 */
final class WeightAnimation extends Animation implements WidgetContext {
   private Interpolator convertedInterpolator;
   private Interpolator mInterpolator;
   private LuaWidget widget;
   private float startWeight;
   private float endWeight;

   WeightAnimation(LuaWidget widget, float startWeight, float endWeight) {
      this.widget = widget;
      this.startWeight = startWeight;
      this.endWeight = endWeight;
   }

   public final void resetStartOffset(long offset) {
      // Whatever offset is passed, the start offset becomes 0.
      this.setStartOffset(0L);
   }

   // keeps the interpolator and picks its counterpart for the reverse run
   public final void setSourceInterpolator(Interpolator interpolator) {
      this.mInterpolator = interpolator;
      if (this.mInterpolator instanceof LinearInterpolator) {
         this.convertedInterpolator = new ReverseInterpolator();
      } else if (this.mInterpolator instanceof AccelerateInterpolator) {
         this.convertedInterpolator = new DecelerateInterpolator();
      } else if (this.mInterpolator instanceof DecelerateInterpolator) {
         this.convertedInterpolator = new AccelerateInterpolator();
      } else if (this.mInterpolator instanceof ReverseInterpolator) {
         this.convertedInterpolator = new LinearInterpolator();
      } else if (this.mInterpolator instanceof AccelerateDecelerateInterpolator) {
         this.convertedInterpolator = new AccelerateDecelerateInterpolatorCompat();
      } else {
         // Any other interpolator, null included, gets a ReverseInterpolator, the same as a linear
         // one.
         this.convertedInterpolator = new ReverseInterpolator();
      }

   }

   public final Interpolator getSourceInterpolator() {
      return this.mInterpolator;
   }

   public final Interpolator getEffectiveInterpolator() {
      // Null until setSourceInterpolator has been called.
      return this.convertedInterpolator;
   }

   public final long getDelay() {
      // The delay is the start offset, so it is 0 after resetStartOffset.
      return this.getStartOffset();
   }

   protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
      // With start 1, end 3 and interpolatedTime 0.25 the weight is 2 × 0.25 + 1 = 1.5.
      this.widget.setWeight((this.endWeight - this.startWeight) * interpolatedTime + this.startWeight);
   }

   public final boolean willChangeBounds() {
      // A new weight changes the widget's size and place in its parent.
      return true;
   }

   public final Animation getAnimation() {
      return this;
   }
}
