/*
 * Draws one stroked line across the vertical middle of a plain View and wraps that View in its own
 * LinearLayout, which callers place in their layouts through getContainer. Thickness is given in
 * dp; setThickness turns it into pixels and rewrites the stroke width and both sets of layout
 * params for the current orientation, and setOrientation and setDashed both go through it.
 * attachToContainer must run before the line shows up in the container. A ShaderProvider's shader
 * is built from the view's size once that size is known.
 */
package com.solvavo.api.ui;

import app.animation.LayoutUtils;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import app.animation.BrowserSizeProvider;
import app.animation.ConfigReader;
import app.animation.ShaderProvider;

public final class DividerView extends View implements BrowserSizeProvider {
   private LinearLayout.LayoutParams containerParams = null;
   private LinearLayout.LayoutParams lineParams = null;
   private LinearLayout container = null;
   private Rect bounds;
   private Paint linePaint;
   /**
    * Any value other than 1 selects the branch in setThickness where the thickness sets the width
    * and the height fills the parent.
    */
   private int orientation = 2;
   /**
    * Set to 1 by setDashed(1); while it is nonzero, setThickness stops recording solidThickness.
    */
   private int dashed;
   private ShaderProvider shaderProvider;
   /**
    * Last thickness given to setThickness, in dp; setOrientation reapplies it.
    */
   private int thickness;
   /**
    * Solid thickness in dp, recorded only while dashed is 0.
    */
   private int solidThickness;
   /**
    * Makes attachToContainer add the view only once, and allows setShaderProvider to update the
    * shader immediately.
    */
   private boolean attached = false;

   public DividerView(Context context) {
      super(context);
      this.container = new LinearLayout(context);
      this.containerParams = new LinearLayout.LayoutParams(-2, -2);
      this.lineParams = new LinearLayout.LayoutParams(-2, -2);
      this.linePaint = new Paint();
      this.linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
      this.linePaint.setDither(true);
      this.linePaint.setAntiAlias(true);
   }

   public static void cleanup() {
   }

   public final void setWrapHeight(boolean wrap) {
      // The height becomes WRAP_CONTENT (-2). lineParams is the object handed to addView, so the
      // change is seen at the next layout.
      this.lineParams.height = -2;
   }

   public final void setGravity(int gravity) {
      this.containerParams.gravity = gravity;
      this.container.setGravity(gravity);
   }

   public final void setVisible(int visibility) {
      this.setVisibility(visibility);
      // Both the line and its container change, so GONE also takes the container's margins out of
      // the layout.
      this.container.setVisibility(visibility);
   }

   public final void setShaderProvider(ShaderProvider provider) {
      this.shaderProvider = provider;
      // Before attachment the shader waits for onSizeChanged, which builds it from the real size.
      if(this.attached && provider != null) {
         this.linePaint.setShader(this.shaderProvider.createShader(this.getWidth(), this.getHeight()));
         this.invalidate();
      }

   }

   public final void setMargins(int[] values) {
      LayoutUtils.applyMargins(values, this.container, this.containerParams);
   }

   public final void setDashed(int mode) {
      if(mode == 1) {
         this.dashed = 1;
         this.setThickness(1);
         // Dashed mode forces a 1 dp thickness and a pattern of 2 px on, 2 px off, with phase 1.
         this.linePaint.setPathEffect(new DashPathEffect(new float[]{2.0F, 2.0F, 2.0F, 2.0F}, 1.0F));
      } else if(mode == 0) {
         this.linePaint.setPathEffect((PathEffect)null);
         // solidThickness is kept in dp, and setThickness converts it to pixels.
         this.setThickness(this.solidThickness);
      }

      this.invalidate();
   }

   public final void setThickness(int thickness) {
      this.thickness = thickness;
      int pixels = WidgetStyle.dpToPx(thickness);
      // Only solid thicknesses are remembered. For example, setThickness(3) while solid stores 3,
      // which setDashed(0) later passes back here.
      if(this.dashed == 0) {
         this.solidThickness = thickness;
      }

      this.linePaint.setStrokeWidth((float)pixels);
      // With orientation 1, the height is fixed and the width is full (-1 is MATCH_PARENT). Any
      // other orientation gets a fixed width and full height, and the container is narrowed to the
      // same pixel width. The 1 branch leaves containerParams.height as it was.
      if(this.orientation == 1) {
         this.lineParams.height = pixels;
         this.lineParams.width = -1;
         this.containerParams.width = -1;
      } else {
         this.lineParams.width = pixels;
         this.lineParams.height = -1;
         this.containerParams.height = -1;
         this.containerParams.width = pixels;
      }

   }

   public final void attachToContainer() {
      // A View can have only one parent, so a second addView would throw; the flag makes repeated
      // calls do nothing.
      if(!this.attached) {
         this.container.setLayoutParams(this.containerParams);
         this.container.addView(this, this.lineParams);
         this.attached = true;
      }

   }

   public final View getContainer() {
      return this.container;
   }

   @Override
   public final long getDefaultWidth() {
      // Default sizes come from configuration values, not from this view's layout params.
      return ConfigReader.getLongValue("LineWidth");
   }

   @Override
   public final long getDefaultHeight() {
      return ConfigReader.getLongValue("LineHeight");
   }

   public final void refreshLayout() {
      // Sets the same params object again so the container lays out anew with changes made to
      // containerParams after attachment.
      this.container.setLayoutParams(this.containerParams);
   }

   @Override
   protected final void onDraw(Canvas canvas) {
      // The line runs from x 0 to the measured width at half the measured height, for example y 3
      // in a 6 px tall view.
      canvas.drawLine(0.0F, (float)this.getMeasuredHeight() / 2.0F, (float)this.getMeasuredWidth(), (float)this.getMeasuredHeight() / 2.0F, this.linePaint);
   }

   @Override
   protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
      if(this.bounds != null) {
         this.bounds.set(left, top, right, bottom);
      } else {
         this.bounds = new Rect(left, top, right, bottom);
      }

      // The stroke becomes the laid-out height, overriding the width from setThickness, so the
      // line fills the view from top to bottom.
      this.linePaint.setStrokeWidth((float)(bottom - top));
      super.onLayout(changed, left, top, right, bottom);
   }

   @Override
   protected final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
      super.onSizeChanged(width, height, oldWidth, oldHeight);
      if(this.shaderProvider != null) {
         this.linePaint.setShader(this.shaderProvider.createShader(width, height));
      }

   }

   public final void setColor(int color) {
      this.linePaint.setColor(color);
      this.invalidate();
   }

   public final void setOrientation(int orientation) {
      this.orientation = orientation;
      this.setThickness(this.thickness);
   }

   public final void setFillWidth(boolean fill) {
      LinearLayout.LayoutParams params = this.containerParams;
      byte width;
      if(fill) {
         width = -1;
      } else {
         width = -2;
      }

      // The container and the line both get MATCH_PARENT (-1) when filling and WRAP_CONTENT (-2)
      // otherwise.
      params.width = width;
      params = this.lineParams;
      if(!fill) {
         width = -2;
      } else {
         width = -1;
      }

      params.width = width;
   }
}
