/*
 * Shows HTML as styled, clickable text inside its own LinearLayout wrapper, which getContainer
 * returns once attach has added the view to it. setHtml parses the markup with an image getter and
 * tag handler bound to this view and swaps each parsed link for a RichTextLinkSpan. It also keeps
 * the image spans so replaceImage can later substitute drawables, and chooses the movement method
 * from hasLinks. Skinning has two steps: setSkin builds the background drawable, and applySkin
 * puts it, the padding and the font settings on the view. Padding is kept both as an unscaled base
 * and as a scaled copy, which setScalePercent recomputes before re-applying the skin.
 */
package com.solvavo.api.ui;

import app.animation.LayoutUtils;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.animation.PaddedDrawable;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class RichTextView extends TextView implements ScalableView {
   private Drawable background;
   /**
    * Padding actually applied: a copy of basePadding, or basePadding scaled by setScalePercent;
    * null until setPaddingRect.
    */
   private Rect paddingRect;
   private boolean attached;
   private int scalePercent;
   private Rect containerPadding;
   private boolean interactive;
   /**
    * Unscaled padding from setPaddingRect and the starting point for every rescale, so repeated
    * scaling does not compound.
    */
   private Rect basePadding;
   /**
    * The parsed text last set by setHtml; replaceImage edits its spans in place and sets it again.
    */
   SpannableStringBuilder text;
   RichTextListener listener;
   /**
    * Background tasks that cleanup cancels with interruption.
    */
   ArrayList loadTasks;
   private String description;
   private LinearLayout container;
   private boolean fillHeight;
   private WidgetStyle skin;
   WidgetStyle linkSkin;
   /**
    * 0 makes the view unfocusable and drops its description, 1 makes it focusable, and -1 (the
    * default) leaves focusability alone.
    */
   private int accessMode;
   private LinearLayout.LayoutParams groupParams;
   /**
    * When true, only description is announced; when false, the visible text is placed before it.
    */
   private boolean prefixText;
   /**
    * ImageSpans found by the last parse that had images, consumed by replaceImage; null once none
    * are left.
    */
   private List imageSpans;
   private LinearLayout.LayoutParams textParams;
   /**
    * Reset before each parse and read right after it to choose between link navigation and a
    * non-clickable view.
    */
   public boolean hasLinks;

   public RichTextView(Context context) {
      super(context);
      this.skin = null;
      this.linkSkin = null;
      this.paddingRect = null;
      this.basePadding = null;
      this.containerPadding = null;
      this.attached = false;
      this.description = "";
      this.accessMode = -1;
      this.prefixText = true;
      this.interactive = false;
      this.container = new LinearLayout(context);
      this.groupParams = new LinearLayout.LayoutParams(-2, -2);
      this.textParams = new LinearLayout.LayoutParams(-2, -2);
      this.setDrawingCacheEnabled(false);
      this.setLinksClickable(true);
   }

   /**
    * Applies str as the content description unless accessMode is 0, which also removes focus. When
    * no text remains, API 16 and up clear the stored description and hide the view from
    * accessibility, while older versions set an empty description. Below API 4 nothing happens.
    */
   private void applyAccessibility(String str) {
      if (KonyMain.mSDKVersion > 3) {
         String iStr = str;
         if (this.accessMode == 0) {
            this.setFocusable(false);
            iStr = null;
         } else if (this.accessMode == 1) {
            this.setFocusable(true);
         }

         if (iStr != null) {
            this.setContentDescription(iStr);
            if (KonyMain.mSDKVersion >= 16) {
               this.setImportantForAccessibility(1);
            }
         } else if (KonyMain.mSDKVersion >= 16) {
            this.description = "";
            this.setImportantForAccessibility(2);
         } else {
            this.setContentDescription("");
         }
      }

   }

   /**
    * Builds the span text for setHtml; the cast expects Html.fromHtml to return a
    * SpannableStringBuilder, which this method then edits in place.
    */
   private SpannableStringBuilder parseHtml(String data) {
      Spanned iHtml;
      // API 24 added the flags argument, and 0 keeps the legacy conversion; older versions use the
      // three-argument form.
      if (Build.VERSION.SDK_INT >= 24) {
         iHtml = Html.fromHtml(data, 0, new RichTextImageGetter(this), new RichTextTagHandler(this));
      } else {
         iHtml = Html.fromHtml(data, new RichTextImageGetter(this), new RichTextTagHandler(this));
      }

      SpannableStringBuilder spanString = (SpannableStringBuilder)iHtml;
      ImageSpan[] imageSpans = spanString.getSpans(0, spanString.length(), ImageSpan.class);
      // Image spans are kept for replaceImage, which swaps them for supplied drawables.
      if (imageSpans != null && imageSpans.length > 0) {
         this.imageSpans = new ArrayList(Arrays.asList(imageSpans));
      }

      int length = spanString.length();
      int end;

      // Walks the text region by region at each URLSpan boundary; since each URLSpan is removed
      // once replaced, a span reaching into a later region is not converted twice.
      for(int start = 0; start < spanString.length(); start = end) {
         end = spanString.nextSpanTransition(start, length, URLSpan.class);
         URLSpan[] urlSpans = spanString.getSpans(start, end, URLSpan.class);

         for (URLSpan urlSpan : urlSpans) {
            int spanStart = spanString.getSpanStart(urlSpan);
            int spanEnd = spanString.getSpanEnd(urlSpan);
            // The link span covers the same range, with flag 33 (exclusive at both ends) so text
            // inserted at its edges stays outside the link.
            spanString.setSpan(new RichTextLinkSpan(this, urlSpan.getURL()), spanStart, spanEnd, 33);
            spanString.removeSpan(urlSpan);
            // Re-add colour and underline spans so they are applied over the link span
            ForegroundColorSpan[] colorSpans = spanString.getSpans(spanStart, spanEnd, ForegroundColorSpan.class);

            for (ForegroundColorSpan colorSpan : colorSpans) {
               int start1 = spanString.getSpanStart(colorSpan);
               int end1 = spanString.getSpanEnd(colorSpan);
               spanString.removeSpan(colorSpan);
               spanString.setSpan(colorSpan, start1, end1, 33);
            }

            UnderlineSpan[] underlineSpans = spanString.getSpans(spanStart, spanEnd, UnderlineSpan.class);

            for (UnderlineSpan underlineSpan : underlineSpans) {
               int start2 = spanString.getSpanStart(underlineSpan);
               int end2 = spanString.getSpanEnd(underlineSpan);
               spanString.removeSpan(underlineSpan);
               spanString.setSpan(underlineSpan, start2, end2, 33);
            }
         }
      }

      return spanString;
   }

   /**
    * Changes the text view's height inside the container; the flag also turns on fitHeight.
    */
   public final void setFillHeight(boolean flag) {
      this.textParams.height = flag ? -1 : -2;
      this.fillHeight = flag;
   }

   public final void setLinkSkin(WidgetStyle bs) {
      this.linkSkin = bs;
   }

   @Override
   public final void setScalable(boolean interactive) {
      this.interactive = interactive;
   }

   /**
    * Gravity goes to the container's params, to the container's content and to the text itself.
    */
   public final void setContentGravity(int gravity) {
      this.groupParams.gravity = gravity;
      this.container.setGravity(gravity);
      this.setGravity(gravity);
   }

   public final void setLinkListener(RichTextListener rl) {
      this.listener = rl;
   }

   /**
    * Stores the accessibility settings and applies the description at once; setHtml applies them
    * again, with the text placed first when insert is false.
    */
   public final void setDescription(String str, int access, boolean insert) {
      this.description = str;
      this.accessMode = access;
      this.prefixText = insert;
      this.applyAccessibility(this.description);
   }

   /**
    * Finds image spans whose source equals imgTag and sizes drawable to its intrinsic size, so the
    * new ImageSpan has bounds to draw in. It then puts the new span over the old span's range.
    * Spans no longer in the text (start or end -1) are skipped. When the list empties it is
    * dropped, and the text is set again with setTextKeepState to keep the selection. imgTag must
    * not be null.
    */
   public final void replaceImage(String imgTag, Drawable drawable) {
      if (drawable != null && this.imageSpans != null) {
         List spans = this.imageSpans;

         for(int i = 0; i < spans.size(); ++i) {
            ImageSpan imageSpan = (ImageSpan)spans.get(i);
            if (imgTag.equals(imageSpan.getSource())) {
               int start = this.text.getSpanStart(imageSpan);
               int end = this.text.getSpanEnd(imageSpan);
               if (start != -1 && end != -1) {
                  drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                  ImageSpan newSpan = new ImageSpan(drawable);
                  this.text.setSpan(newSpan, start, end, 33);
                  this.text.removeSpan(imageSpan);
                  spans.remove(i);
               }
            }
         }

         if (spans.size() == 0) {
            spans.clear();
            this.imageSpans = null;
         }

         this.setTextKeepState(this.text);
      }

   }

   /**
    * Recomputes paddingRect from basePadding: a base left of 8 at 150 percent becomes 12, and
    * integer division rounds down. setPaddingRect sets both rects together, so paddingRect is
    * never null here. A percent of 0 or less only stores the value without re-applying the skin.
    */
   @Override
   public final void setScalePercent(int percent) {
      this.scalePercent = percent;
      if (this.basePadding != null) {
         int left = this.basePadding.left;
         int top = this.basePadding.top;
         int right = this.basePadding.right;
         int bottom = this.basePadding.bottom;
         this.paddingRect.left = left * percent / 100;
         this.paddingRect.top = top * percent / 100;
         this.paddingRect.right = right * percent / 100;
         this.paddingRect.bottom = bottom * percent / 100;
      }

      if (percent > 0) {
         this.applySkin();
      }

   }

   /**
    * Only for fill-height views: adds the container margins to height through
    * LayoutUtils.addMargins. If this view's measured height differs, that sum becomes the
    * container's minimum height and a new layout is requested.
    */
   public final void fitHeight(int height) {
      if (this.fillHeight) {
         int calculatedHeight = height;
         if (this.containerPadding != null) {
            calculatedHeight = LayoutUtils.addMargins(height, new int[]{this.containerPadding.left, this.containerPadding.top, this.containerPadding.right, this.containerPadding.bottom});
         }

         if (this.getMeasuredHeight() != calculatedHeight) {
            this.container.setMinimumHeight(calculatedHeight);
            this.container.requestLayout();
         }
      }

   }

   /**
    * Needs at least four values (left, top, right, bottom); they are kept for fitHeight and
    * applied as the container's margins.
    */
   public final void setContainerPadding(int[] padding) {
      this.containerPadding = new Rect();
      this.containerPadding.left = padding[0];
      this.containerPadding.top = padding[1];
      this.containerPadding.right = padding[2];
      this.containerPadding.bottom = padding[3];
      LayoutUtils.applyMargins(padding, this.container, this.groupParams);
   }

   /**
    * The markup is wrapped in an rtv element, a tag Html does not know, so its start and end are
    * handed to RichTextTagHandler.
    */
   public final void setHtml(String html) {
      this.hasLinks = false;
      this.text = this.parseHtml("<rtv>" + html + "</rtv>");
      super.setText(this.text, BufferType.SPANNABLE);
      // Link navigation is installed only when parsing found links; otherwise any movement method
      // is removed and the view is made non-clickable.
      if (this.hasLinks) {
         this.setMovementMethod(LinkMovementMethod.getInstance());
      } else {
         this.setMovementMethod(null);
         this.setClickable(false);
      }

      if (this.prefixText) {
         this.applyAccessibility(this.description);
      } else {
         this.applyAccessibility(this.getText() + this.description);
      }

   }

   /**
    * Keeps two separate rects: paddingRect is what applySkin uses, and basePadding is the unscaled
    * source for setScalePercent. padding needs at least four values.
    */
   public final void setPaddingRect(int[] padding) {
      this.paddingRect = new Rect();
      this.paddingRect.left = padding[0];
      this.paddingRect.top = padding[1];
      this.paddingRect.right = padding[2];
      this.paddingRect.bottom = padding[3];
      this.basePadding = new Rect();
      this.basePadding.left = padding[0];
      this.basePadding.top = padding[1];
      this.basePadding.right = padding[2];
      this.basePadding.bottom = padding[3];
   }

   /**
    * Cancels pending load tasks, drops the image spans and removes the background; both list
    * fields are nulled, so later calls treat them as absent.
    */
   public final void cleanup() {
      int size;
      if (this.loadTasks != null) {
         size = this.loadTasks.size();

         for(int i = 0; i < size; ++i) {
            ((AsyncTask)this.loadTasks.get(i)).cancel(true);
         }

         this.loadTasks.clear();
         this.loadTasks = null;
      }

      if (this.imageSpans != null) {
         this.imageSpans.clear();
         this.imageSpans = null;
      }

      this.setBackgroundDrawable(null);
      this.background = null;
   }

   /**
    * With instanceVisible -1, the view is visible for state 0 and gone for any other state, while
    * the container always takes state as given. For example, state 4 (invisible) keeps the
    * container's space but makes the view gone.
    */
   public final void setVisibilityState(int instanceVisible, int state) {
      if (instanceVisible == -1) {
         this.setVisibility(state == 0 ? 0 : 8);
      } else {
         this.setVisibility(state);
      }

      this.container.setVisibility(state);
   }

   /**
    * Only builds the background, which applySkin puts on the view; a PaddedDrawable gets padding
    * enabled so applySkin can pass paddingRect into it.
    */
   public final void setSkin(WidgetStyle skin) {
      this.skin = skin;
      if (skin != null) {
         this.background = skin.createBackgroundDrawable();
      } else {
         this.background = null;
      }

      if (this.background != null && this.background instanceof PaddedDrawable) {
         ((PaddedDrawable)this.background).setPaddingEnabled(true);
      }

   }

   /**
    * Wraps the view in the container once, applies the skin and stores this view in the
    * container's tag so it can be read back from the container.
    */
   public final void attach() {
      if (!this.attached) {
         this.container.setLayoutParams(this.groupParams);
         this.container.addView(this, this.textParams);
         this.applySkin();
         this.container.setTag(this);
         this.attached = true;
      }

   }

   public final View getContainer() {
      return this.container;
   }

   /**
    * Rebuilds the background from the current skin, then puts it on the view.
    */
   public final void reapplySkin() {
      this.setSkin(this.skin);
      this.applySkin();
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
    * Puts background, padding, typeface, size, colour, underline and shadow on the view; without a
    * skin it falls back to the system typeface, size 14 and opaque black (-16777216).
    */
   public final void applySkin() {
      // With a PaddedDrawable background the padding goes into the drawable; only without any
      // background is it set on the view directly.
      if (this.paddingRect != null && this.background != null && this.background instanceof PaddedDrawable) {
         ((PaddedDrawable)this.background).applyPadding(this.paddingRect);
      }

      // Clearing first makes the view take the drawable again even when it is the same object, so
      // padding changed inside it is picked up.
      this.setBackgroundDrawable(null);
      this.setBackgroundDrawable(this.background);
      if (this.paddingRect != null && this.background == null) {
         this.setPadding(this.paddingRect.left, this.paddingRect.top, this.paddingRect.right, this.paddingRect.bottom);
      }

      int style = 0;
      int textColor = -16777216;
      float textSize = 14.0F;
      Typeface typeface = WidgetStyle.systemTypeface;
      if (this.skin != null) {
         typeface = this.skin.getTypeface();
         style = this.skin.getFontStyle();
         textSize = this.skin.getTextSize();
         textColor = this.skin.getTextColor();
         // Underlining covers the whole current text: a span for spannable text, otherwise the
         // text is replaced by an underlined copy.
         if (this.skin.isUnderlineText()) {
            CharSequence content = this.getText();
            if (content instanceof Spannable) {
               ((Spannable)content).setSpan(new UnderlineSpan(), 0, content.length(), 0);
            } else {
               this.setTextKeepState(WidgetStyle.underlineText(content.toString()));
            }
         }

         this.skin.applyShadow(this);
         WidgetStyle.enableAntiAlias(this);
      }

      this.setTypeface(typeface, style);
      this.setTextSize(textSize);
      this.setTextColor(textColor);
   }

   /**
    * Re-applies groupParams and the skin and re-tags the container, as attach does, without adding
    * the view again.
    */
   public final void refreshLayout() {
      this.container.setLayoutParams(this.groupParams);
      this.applySkin();
      this.container.setTag(this);
   }

   /**
    * Height goes both to the container's params and to the text view itself.
    */
   @Override
   public final void setHeight(int height) {
      this.groupParams.height = height;
      super.setHeight(height);
   }

   /**
    * Width 0 with a weight lets the container's parent share out spare width by weight.
    */
   public final void setWeight(float weight) {
      this.groupParams.width = 0;
      this.groupParams.weight = weight;
   }

   @Override
   public final void setWidth(int width) {
      this.groupParams.width = width;
      super.setWidth(width);
   }

   /**
    * Makes the container and the text inside it both match parent (-1) or both wrap content (-2).
    */
   public final void setFillWidth(boolean flag) {
      this.groupParams.width = flag ? -1 : -2;
      this.textParams.width = !flag ? -2 : -1;
   }
}
