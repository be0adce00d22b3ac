/*
 * Shows one image inside its own LinearLayout wrapper, taken from a URL, Base64 data, raw bytes or
 * a content/file Uri. refresh picks the path: http(s) URLs and encoded data load through an
 * ImageFetchTask, and other URLs load at once as local resources; byte and Uri sources decode at
 * once on the calling thread. Each path ends in applyDrawable, which shows currentDrawable or a
 * fallback or error image and sets the state to loaded or failed. A load starts when refreshMode
 * is 1 or the view is attached. On SDK 3 and below, a static counter and queue limit running loads
 * to 20.
 */
package com.solvavo.api.ui;

import app.animation.LayoutUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.animation.BitmapDecoder;
import app.animation.BitmapHolderDrawable;

import com.solvavo.android.KonyMain;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Queue;

public final class ImageLoaderView
  extends ImageView
{
  /**
   * Latest task started by refresh; cancelLoad cancels it and removes it from the queue.
   */
  private ImageFetchTask loadTask;
  /**
   * Parent layout for this view: padding, gravity, weight and visibility are applied to it, and
   * getWrapper returns it for placing in other layouts.
   */
  private LinearLayout wrapper = null;
  private LinearLayout.LayoutParams wrapperParams = null;
  private LinearLayout.LayoutParams imageParams = null;
  // load state: 1 idle, 2 requested, 3 loading, 4 failed, 5 loaded
  private Integer state = Integer.valueOf(1);
  private String url = null;
  /**
   * Set from the intrinsic image size when autoSize is on.
   */
  private int maxWidth;
  private int maxHeight;
  /**
   * Copied by setPaddingArray and used by applyHeight.
   */
  private int[] padding = { 0, 0, 0, 0 };
  /**
   * Bitmap owned by this view; recycled whenever a new source is set and at cleanup.
   */
  Bitmap bitmap = null;
  /**
   * Placeholder shown while loading instead of the spinning icon; with autoSize it also sets the
   * size.
   */
  private Drawable imageDrawable = null;
  /**
   * Result of the last load; applyDrawable shows it, or the failed state if it is null.
   */
  Drawable currentDrawable = null;
  /**
   * Shown on failure instead of the error icon.
   */
  private Drawable fallbackDrawable = null;
  private boolean fillWidth = false;
  private boolean fillHeight = false;
  /**
   * With 1, setting a source loads at once; with 0, loading waits for attach unless the view is
   * already attached.
   */
  private int refreshMode = 0;
  private boolean wrapped = false;
  /**
   * Selects the Base64 path in refresh and the task; setUrl, setUriSource and setImageBytes clear
   * it.
   */
  boolean hasEncodedData = false;
  String encodedData;
  private boolean attached = false;
  private boolean autoSize = false;
  private boolean hasOverlay = false;
  private BadgeRenderer overlayText = null;
  /**
   * Shared by all instances and created by the first constructor.
   */
  private static RotateAnimation spinAnimation;
  private Drawable loadingDrawable;
  private Drawable errorDrawable;
  private static int instanceCount;
  static int activeLoads;
  // on SDK 3 and below at most 20 loads run at once; the rest wait here
  static Queue pendingLoads;
  
  static
  {
    new Hashtable();
    instanceCount = 0;
    activeLoads = 0;
    pendingLoads = null;
    // The queue exists only on old SDKs; every use of it checks the SDK version first.
    if (KonyMain.mSDKVersion <= 3) {
      pendingLoads = new LinkedList();
    }
  }
  
  public ImageLoaderView(Context context)
  {
    super(context);
    this.wrapper = new LinearLayout(context);
    this.wrapperParams = new LinearLayout.LayoutParams(-2, -2);
    this.imageParams = new LinearLayout.LayoutParams(-2, -2);
    this.loadingDrawable = WidgetStyle.loadDrawable("ic_image_loading_icon.png");
    this.errorDrawable = WidgetStyle.loadDrawable("ic_image_error_icon.png");
    setImageDrawable(this.loadingDrawable);
    if (spinAnimation == null)
    {
      // Pivot type 1 is relative to the view itself, so it turns once around its center every 1000
      // ms, repeating forever (-1).
      spinAnimation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
      spinAnimation.setRepeatCount(-1);
      spinAnimation.setDuration(1000L);
    }
    setAdjustViewBounds(true);
    // Centers the image and shrinks it only if it is too big; applyDrawable switches to FIT_XY
    // when a fill flag or autoSize is set.
    setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    instanceCount += 1;
  }
  
  public final Bitmap getDecodedBitmap()
  {
    return this.bitmap;
  }
  
  final void recycleBitmap()
  {
    // Recycling frees only the pixels; nulling the field keeps getDecodedBitmap from returning a
    // dead bitmap and makes a second call do nothing.
    if (this.bitmap != null)
    {
      this.bitmap.recycle();
      this.bitmap = null;
    }
  }
  
  final void applyDrawable()
  {
    // Stops the loading spinner whatever the outcome.
    setAnimation(null);
    if (this.currentDrawable != null)
    {
      if (this.autoSize)
      {
        // The placeholder wins: with a 100x50 placeholder and a 400x200 result, the image params
        // become 100x50; a fill flag keeps that side at -1.
        if (this.imageDrawable != null)
        {
          this.maxWidth = this.imageDrawable.getIntrinsicWidth();
          this.maxHeight = this.imageDrawable.getIntrinsicHeight();
        }
        else
        {
          this.maxWidth = this.currentDrawable.getIntrinsicWidth();
          this.maxHeight = this.currentDrawable.getIntrinsicHeight();
        }
        if (!this.fillWidth) {
          this.imageParams.width = this.maxWidth;
        }
        if (!this.fillHeight) {
          this.imageParams.height = this.maxHeight;
        }
      }
      if ((this.fillWidth) || (this.fillHeight) || (this.autoSize))
      {
        // The view bounds no longer follow the image, so the image is stretched to whatever size
        // the params give.
        setAdjustViewBounds(false);
        setScaleType(ImageView.ScaleType.FIT_XY);
      }
      if ((this.currentDrawable instanceof BitmapDrawable)) {
        ((BitmapDrawable)this.currentDrawable).setAntiAlias(true);
      }
      setImageDrawable(this.currentDrawable);
      setState(5);
    }
    else
    {
      if (this.fallbackDrawable != null)
      {
        setImageDrawable(this.fallbackDrawable);
      }
      else
      {
        // CENTER shows the error icon at its own size without scaling.
        setScaleType(ImageView.ScaleType.CENTER);
        setImageDrawable(this.errorDrawable);
      }
      setState(4);
    }
  }
  
  private void cancelLoad()
  {
    // Acts only before a load has finished (idle, requested or loading). A task is cancelled only
    // for http(s) or encoded sources, since only those start one.
    if (getState() <= 3)
    {
      String str = "";
      if (this.url != null) {
        str = this.url.trim().toLowerCase();
      }
      if (((str.startsWith("http://")) || (str.startsWith("https://")) || (this.hasEncodedData)) && (this.loadTask != null) && (!this.loadTask.isCancelled()))
      {
        this.loadTask.cancel(true);
        if ((KonyMain.mSDKVersion <= 3) && (pendingLoads != null))
        {
          boolean removed = pendingLoads.remove(this.loadTask);
          // Not found in the queue means the task was running; a cancelled AsyncTask skips
          // onPostExecute, so its slot is freed here instead.
          if (!removed) {
            activeLoads -= 1;
          }
        }
        this.loadTask = null;
      }
      // Resets to idle even when there was no task to cancel.
      setState(1);
    }
  }
  
  public static void releaseStaticResources() {}
  
  public static void resetStaticState() {}
  
  private void setVisible(boolean visible)
  {
    // The view is set GONE (8) but the wrapper only INVISIBLE (4), so it keeps its space; the
    // source setters look for 4 to show it again.
    setVisibility(visible ? 0 : 8);
    this.wrapper.setVisibility(visible ? 0 : 4);
  }
  
  public final void setFillHeight(boolean fill)
  {
    // -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
    this.imageParams.height = (fill ? -1 : -2);
    this.fillHeight = fill;
  }
  
  public final void setWrapperGravity(int gravity)
  {
    this.wrapperParams.gravity = gravity;
    this.wrapper.setGravity(gravity);
  }
  
  public final void setRefreshMode(int mode)
  {
    this.refreshMode = mode;
  }
  
  final void setState(int newState)
  {
    synchronized (this.state)
    {
      this.state = Integer.valueOf(newState);
      return;
    }
  }
  
  public final void applyHeight(int parentHeight)
  {
    if (this.fillHeight)
    {
      // Requests layout only when the height from LayoutUtils differs from the measured height, to
      // avoid repeated layout passes.
      int height = LayoutUtils.computeHeight(parentHeight, this.padding);
      if (getMeasuredHeight() != height)
      {
        this.wrapper.setMinimumHeight(height);
        this.wrapper.requestLayout();
      }
    }
  }
  
  public final void setAccessibilityLabel(String label)
  {
    // Focus and content description are set only on SDKs above 3.
    if (KonyMain.mSDKVersion > 3)
    {
      setFocusable(true);
      setContentDescription(label);
    }
  }
  
  public final void setFallbackDrawable(String path)
  {
    Drawable drawable = WidgetStyle.loadDrawable(path);
    if ((drawable instanceof BitmapDrawable)) {
      ((BitmapDrawable)drawable).setAntiAlias(true);
    }
    this.fallbackDrawable = drawable;
  }
  
  public final void setAutoSize(boolean enabled)
  {
    this.autoSize = enabled;
  }
  
  public final void setPaddingArray(int[] values)
  {
    // values needs at least four entries; they are copied, so later changes to the caller's array
    // do not affect this view.
    for (int i = 0; i < 4; i++) {
      this.padding[i] = values[i];
    }
    LayoutUtils.applyPadding(values, this.wrapper, this.wrapperParams);
  }
  
  public final void setImageDrawableFromPath(String path)
  {
    Drawable drawable = WidgetStyle.loadDrawable(path);
    if ((drawable instanceof BitmapDrawable)) {
      ((BitmapDrawable)drawable).setAntiAlias(true);
    }
    this.imageDrawable = drawable;
  }
  
  public final void setUrl(String newUrl)
  {
    if ((this.url != null) && (this.url.equalsIgnoreCase(newUrl))) {
      return;
    }
    // A blank string counts as no URL.
    if ((newUrl != null) && (newUrl.trim().equals(""))) {
      newUrl = null;
    }
    // Cancels only when the old URL starts with http (which covers https) and its load has not
    // finished.
    if ((this.url != null) && ((this.url.trim().toLowerCase().startsWith("http")) || (this.url.trim().toLowerCase().startsWith("https"))) && (getState() <= 3)) {
      cancelLoad();
    }
    recycleBitmap();
    this.url = newUrl;
    if (newUrl == null)
    {
      // No URL: the background is cleared and the view hidden.
      setBackgroundDrawable(null);
      setVisible(false);
    }
    else
    {
      setVisible(true);
      setState(1);
      // Switches the source back from encoded data to the URL.
      this.hasEncodedData = false;
      if ((this.refreshMode == 1) || (this.attached)) {
        refresh();
      }
    }
  }
  
  public final void setEncodedData(String data)
  {
    setAnimation(null);
    if ((data != null) && (getState() <= 3)) {
      cancelLoad();
    }
    // The URL is cleared so refresh and the task use the encoded data.
    this.url = null;
    this.encodedData = data;
    this.hasEncodedData = true;
    recycleBitmap();
    if (this.wrapper.getVisibility() == 4) {
      setVisible(true);
    }
    if ((this.refreshMode == 1) || (this.attached)) {
      refresh();
    }
  }
  
  public final void setUriSource(Uri uri)
  {
    setAnimation(null);
    this.url = null;
    recycleBitmap();
    // Decodes at once on the calling thread: content and file URIs through BitmapDecoder, anything
    // else as a file path.
    if (("content".equals(uri.getScheme())) || ("file".equals(uri.getScheme())))
    {
      Bitmap decoded = BitmapDecoder.decodeUri(uri, (BitmapFactory.Options)null);
      if (decoded != null) {
        this.currentDrawable = new BitmapHolderDrawable(decoded);
      } else {
        this.currentDrawable = null;
      }
    }
    else
    {
      this.currentDrawable = Drawable.createFromPath(uri.toString());
    }
    applyDrawable();
    if (this.wrapper.getVisibility() == 4) {
      setVisible(true);
    }
    this.hasEncodedData = false;
  }
  
  public final void setOverlayText(String text, WidgetStyle style)
  {
    if ((text != null) && (text.trim().length() > 0))
    {
      // The renderer is made once and reused; blank or null text clears it and stops it being
      // drawn, and postInvalidate redraws from any thread.
      if (this.overlayText == null) {
        this.overlayText = new BadgeRenderer(this);
      }
      this.overlayText.setText(text);
      if (style != null) {
        this.overlayText.applyStyle(style);
      }
      this.hasOverlay = true;
    }
    else
    {
      if (this.overlayText != null) {
        this.overlayText.setText("");
      }
      this.hasOverlay = false;
    }
    postInvalidate();
  }
  
  /**
   * Scales the image to fit inside the view, keeping its aspect ratio.
   */
  public final void applyFitScale()
  {
    setScaleType(ImageView.ScaleType.FIT_CENTER);
  }
  
  /**
   * Stretches the image over the whole view.
   */
  public final void applyStretchScale()
  {
    setScaleType(ImageView.ScaleType.FIT_XY);
  }
  
  public final void setFullSize(boolean fillWidth, boolean fillHeight)
  {
    // The wrapper is set to MATCH_PARENT in both directions.
    this.wrapperParams.width = -1;
    this.wrapperParams.height = -1;
  }
  
  public final void cleanup()
  {
    if (this.url != null)
    {
      this.url.trim().toLowerCase();
      // Cancels any running load before the drawables are dropped.
      cancelLoad();
    }
    recycleBitmap();
    if (this.imageDrawable != null) {
      // Clearing each callback stops the drawables from holding a reference to this view.
      this.imageDrawable.setCallback(null);
    }
    this.imageDrawable = null;
    if (this.fallbackDrawable != null) {
      this.fallbackDrawable.setCallback(null);
    }
    this.fallbackDrawable = null;
    if (this.loadingDrawable != null) {
      this.loadingDrawable.setCallback(null);
    }
    this.loadingDrawable = null;
    if (this.errorDrawable != null) {
      this.errorDrawable.setCallback(null);
    }
    this.errorDrawable = null;
    setImageDrawable(null);
    // Counts live instances together with the constructor.
    instanceCount -= 1;
  }
  
  public final void setVisibilityBoth(int mode, int visibility)
  {
    if (mode == -1) {
      // Mode -1 maps any non-visible value to GONE for the view, while the wrapper gets the raw
      // value; for example, 4 makes the view GONE and the wrapper INVISIBLE.
      setVisibility(visibility == 0 ? 0 : 8);
    } else {
      setVisibility(visibility);
    }
    this.wrapper.setVisibility(visibility);
  }
  
  public final void attachToWrapper()
  {
    // Adds the view to its wrapper only once.
    if (!this.wrapped)
    {
      this.wrapper.setLayoutParams(this.wrapperParams);
      this.wrapper.addView(this, this.imageParams);
      if (this.imageDrawable == null)
      {
        // Without a placeholder, the spinner runs only while the load is unfinished.
        if (getState() <= 3)
        {
          setAnimation(spinAnimation);
          spinAnimation.start();
        }
      }
      else if (this.imageDrawable != null)
      {
        setAnimation(null);
        // The placeholder replaces the image only before loading ends, so a loaded image is not
        // covered.
        if (getState() <= 3) {
          setImageDrawable(this.imageDrawable);
        }
        if (this.autoSize)
        {
          this.maxHeight = this.imageDrawable.getIntrinsicHeight();
          this.maxWidth = this.imageDrawable.getIntrinsicWidth();
        }
      }
      this.wrapped = true;
    }
  }
  
  public final View getWrapper()
  {
    return this.wrapper;
  }
  
  public final void setImageBytes(byte[] bytes)
  {
    setAnimation(null);
    recycleBitmap();
    this.bitmap = BitmapDecoder.decodeBytes(bytes, -1, -1);
    this.currentDrawable = (this.bitmap != null) ? new BitmapHolderDrawable(this.bitmap) : null;
    applyDrawable();
    if (this.wrapper.getVisibility() == 4) {
      setVisible(true);
    }
    this.hasEncodedData = false;
  }
  
  final int getState()
  {
    synchronized (this.state)
    {
      return this.state.intValue();
    }
  }
  
  public final String getUrl()
  {
    return this.url;
  }
  
  protected final void onAttachedToWindow()
  {
    this.attached = true;
    // Loads on attach only in mode 0 and only when idle, so a loaded or loading view is not
    // restarted.
    if ((this.refreshMode == 0) && (getState() == 1)) {
      refresh();
    }
    super.onAttachedToWindow();
  }
  
  protected final void onDetachedFromWindow()
  {
    if (this.hasEncodedData)
    {
      // Encoded images are dropped on detach to free memory; idle state lets the next attach
      // decode them again.
      recycleBitmap();
      setState(1);
    }
    super.onDetachedFromWindow();
  }
  
  protected final void onDraw(Canvas canvas)
  {
    Drawable drawable = getDrawable();
    if ((drawable != null) && ((drawable instanceof BitmapDrawable)))
    {
      Bitmap shown = ((BitmapDrawable)drawable).getBitmap();
      // Drawing a recycled bitmap throws, so the frame is skipped, overlay included.
      if ((shown == null) || (shown.isRecycled())) {
        return;
      }
    }
    super.onDraw(canvas);
    if (this.hasOverlay) {
      this.overlayText.draw(canvas);
    }
  }
  
  public final void refresh()
  {
    // With no source at all, the view is cleared and hidden.
    if ((this.url == null) && (!this.hasEncodedData))
    {
      recycleBitmap();
      setVisible(false);
    }
    else
    {
      setState(2);
      if (this.imageDrawable != null)
      {
        // The placeholder or the spinning loading icon shows until applyDrawable runs.
        setImageDrawable(this.imageDrawable);
        setAnimation(null);
      }
      else
      {
        setImageDrawable(this.loadingDrawable);
        setAnimation(spinAnimation);
        spinAnimation.start();
      }
      String str = "";
      if (this.url != null) {
        str = this.url.trim().toLowerCase();
      }
      // Only remote URLs and encoded data use a task; anything else is loaded as a local resource
      // on this thread.
      if ((str.startsWith("http://")) || (str.startsWith("https://")) || (this.hasEncodedData))
      {
        this.loadTask = new ImageFetchTask(this);
        if (KonyMain.mSDKVersion > 3)
        {
          this.loadTask.execute(new String[0]);
        }
        else
        {
          // Keeps the counter from going below zero before the limit check.
          if (activeLoads < 0) {
            activeLoads = 0;
          }
          if (activeLoads < 20)
          {
            this.loadTask.execute(new String[0]);
            activeLoads += 1;
          }
          else
          {
            // The 21st concurrent load waits here until a running task's onPostExecute starts it.
            pendingLoads.offer(this.loadTask);
          }
        }
      }
      else
      {
        setState(3);
        this.currentDrawable = WidgetStyle.loadDrawable(this.url);
        applyDrawable();
      }
    }
  }
  
  public final void setWeight(float weight)
  {
    // Width 0 lets the weight alone set the width in a horizontal LinearLayout.
    this.wrapperParams.width = 0;
    this.wrapperParams.weight = weight;
  }
  
  public final void setFillWidth(boolean fill)
  {
    this.wrapperParams.width = (fill ? -1 : -2);
    // The wrapper and the image get the same width mode.
    this.imageParams.width = (!fill ? -2 : -1);
    this.fillWidth = fill;
  }
}
