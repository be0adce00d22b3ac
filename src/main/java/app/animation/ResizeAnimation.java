/*
 * Animates either the width or the height of one widget, chosen by the constructor, by setting it
 * on every frame; the getters expose the start offset and the interpolator pair set by
 * setSourceInterpolator.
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

public final class ResizeAnimation extends Animation implements WidgetContext {
   private static int TYPE_WIDTH = 0;
   private static int TYPE_HEIGHT = 1;
   private Interpolator convertedInterpolator;
   private float endHeight;
   private float endWidth;
   private Interpolator mInterpolator;
   /**
    * -1 means no dimension was chosen, and applyTransformation then changes nothing.
    */
   private int type = -1;
   private LuaWidget widget;
   private float startHeight;
   private float startWidth;

   /**
    * Sets the start offset to zero; the argument is not used.
    */
   public final void resetStartOffset(long offset) {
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
         this.convertedInterpolator = new ReverseInterpolator();
      }

   }

   public final Interpolator getSourceInterpolator() {
      return this.mInterpolator;
   }

   /**
    * Returns the counterpart picked by setSourceInterpolator, null until that is called.
    */
   public final Interpolator getEffectiveInterpolator() {
      return this.convertedInterpolator;
   }

   public final long getDelay() {
      return this.getStartOffset();
   }

   /**
    * Linear blend of start and end by the interpolated time, truncated to int: from 100 to 300 at
    * 0.25 gives 150.
    */
   protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
      float size;
      if (this.type == TYPE_HEIGHT) {
         size = (this.endHeight - this.startHeight) * interpolatedTime + this.startHeight;
         this.widget.setHeight((int)size);
      }

      // 0 is TYPE_WIDTH.
      if (this.type == 0) {
         size = (this.endWidth - this.startWidth) * interpolatedTime + this.startWidth;
         this.widget.setWidth((int)size);
      }

   }

   /**
    * Sizes change during the run, so the bounds change.
    */
   public final boolean willChangeBounds() {
      return true;
   }

   public final Animation getAnimation() {
      return this;
   }

   /**
    * Zero start and end height selects width; zero start and end width selects height and wins if
    * both hold; e.g. width 0 to 200 with height 0 to 0 animates width. Any other input leaves type
    * -1.
    */
   public ResizeAnimation(LuaWidget widget, float startWidth, float startHeight, float endWidth, float endHeight) {
      this.endHeight = endHeight;
      this.endWidth = endWidth;
      this.startHeight = startHeight;
      this.startWidth = startWidth;
      if (this.startHeight == this.endHeight && this.startHeight == 0.0F) {
         this.type = 0;
      }

      if (this.startWidth == this.endWidth && this.startWidth == 0.0F) {
         this.type = TYPE_HEIGHT;
      }

      this.widget = widget;
   }
}
