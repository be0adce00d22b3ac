/*
 * Shows one image inside its own LinearLayout wrapper and tracks its progress through load states
 * 1 to 5. The image can come from a URL (local resource or http/https), Base64 text, a Uri, a
 * stream, raw bytes or a Bitmap. setImageUrl stores the URL and runs detectGif, then calls refresh
 * either at once or later from onAttachedToWindow. refresh reads the cache, loads local files
 * synchronously or starts an ImageViewLoadTask, and completion runs through notifyListener and
 * updateImageView. Animated GIFs are decoded into a Movie, scaled in onMeasure and drawn frame by
 * frame in onDraw. The spinner animation and the SDK 3 load throttle (activeLoadCount,
 * pendingLoads) are static and shared by every instance.
 */
package com.solvavo.api.ui;

import app.animation.LayoutUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvavo.android.AssetReader;
import com.solvavo.android.KonyMain;

import app.animation.Base64Codec;
import app.animation.BitmapDecoder;
import app.animation.BitmapHolderDrawable;
import app.animation.LuaValues;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Image widget view, hosted inside its own LinearLayout container.
 */
public final class KonyImageView extends ImageView implements ScalableView
{
    /* Loading state of the image: 1 pending, 2 loading, 3 loaded, 4 error, 5 shown */
    private Integer loadState = 1;

    /* For GIF support */
    private Movie movie;
    /**
     * Uptime in milliseconds when the first GIF frame was drawn; 0 means playback has not started,
     * and the next onDraw sets it.
     */
    private long gifStartTime;
    /**
     * Playback position in milliseconds handed to Movie.setTime; onDraw computes it as elapsed
     * time modulo the movie duration.
     */
    private int gifTime = 0;
    /**
     * Offsets in view pixels that centre the scaled movie; onMeasure sets them only in the default
     * (non fit-XY, non matrix) GIF mode.
     */
    private float movieOffsetX = 0.0f;
    private float movieOffsetY = 0.0f;
    /**
     * Scale factors applied to the canvas before the movie is drawn; onMeasure recomputes them
     * from the scale mode on each GIF measure pass.
     */
    private float movieScaleX = 1.0f;
    private float movieScaleY = 1.0f;
    /**
     * Raw GIF bytes; when isGif is set, notifyListener decodes the Movie from these instead of
     * using drawable.
     */
    byte[] gifBytes = null;
    /**
     * Stream opened by detectGif for URLs without an extension; it stays open when sniffed as GIF
     * so refresh can decode the Movie from it.
     */
    private InputStream imageStream = null;

    /* Stores current scale percent */
    private int scalePercent;

    /* Indicates image scaler mode */
    private boolean fitXyMode = false;
    /**
     * Set only by the setScale* methods; together with fitXyMode it picks how onMeasure scales a
     * GIF movie.
     */
    private boolean matrixMode = false;

    /* Loaded drawable */
    Drawable                        drawable = null;
    /**
     * Bitmap behind the current drawable for the bytes, Base64 and Bitmap paths; every new image
     * source resets it to null first.
     */
    Bitmap                          bitmap = null;


    /* Various bitmaps used */
    private Drawable                errorDrawable = null;
    private Drawable                placeholderDrawable = null;
    /**
     * Spinner icon shown while spinnerAnimation rotates it; errorIconDrawable is the fallback used
     * by showErrorImage when no errorDrawable was set.
     */
    private Drawable                loadingDrawable;
    private Drawable                errorIconDrawable;
    private Drawable                pressedDrawable = null;
    /**
     * StateListDrawable built by applyPressedState that swaps between pressedDrawable and drawable
     * according to the view state.
     */
    private StateListDrawable       stateDrawable;


    /* Padding Rect */
    private Rect                    paddingRect = null;

    /* An async task loading bitmap from network currently associated with this view */
    private ImageViewLoadTask          loadTask;

    /* Views defined containers for holding inner imageview */
    private LinearLayout            container = null;
    /**
     * Layout params of the container inside its own parent; setHeight, setWeight, setMargins,
     * setGravity and setFullSize all change this one object.
     */
    private LinearLayout.LayoutParams containerParams = null;
    /**
     * Makes this view fill the container on both axes.
     */
    private LinearLayout.LayoutParams childParams = null;

    /*hold the reference for image load listener*/
    private BooleanCallback         imageLoadListener;

    /* Whether this view has been added to its container */
    private boolean attachedToContainer = false;

    /* Shared spinner animation shown while an image is loading */
    private static RotateAnimation spinnerAnimation;

    private static int instanceCount = 0;

    /* Load mode: 1 loads as soon as the URL is set, 0 waits until the view is attached */
    private int loadMode = 0;
    /**
     * onAttachedToWindow sets this, so any later setImageUrl call starts refresh at once instead
     * of waiting for another attach.
     */
    private boolean refreshOnAttach = false;


    // Check the cache first before loading remote images
    boolean cacheOnLoad = false;

    /* Maximum dimensions, negative when unbounded */
    int maxHeight = -1, maxWidth = -1;

    /* A flag to indicate if overlay text is present for this view */
    private boolean hasOverlayText = false;

    /* Overlay text native renderer */
    private BadgeRenderer overlayText = null;

    //retain the visibility state of the widget
    private boolean visibleFlag = true;

    /**
     * Unboxed with booleanValue() for every cache lookup in refresh.
     */
    Boolean useCache = true;

    /* Retain-state flag reported through ScalableView */
    private boolean retainState = false;

    /**
     * Counts ImageViewLoadTasks started on SDK 3 and below; refresh allows at most 20, and
     * cancelPendingLoad lowers it for a cancelled task that had already started.
     */
    static int activeLoadCount = 0;
    /**
     * Holds tasks that could not start because 20 were active; it stays null above SDK 3.
     */
    static Queue pendingLoads = null;
    
    /**
     * Runs once per class load, so the queue exists only on devices whose SDK version is 3 or
     * lower.
     */
    static
    {
        // the queue of pending loads is only used on SDK versions up to 3
        if (KonyMain.mSDKVersion <= 3)
            pendingLoads = new LinkedList();
    }

    public KonyImageView(final Context context)
    {
        super(context);

        /* Initialize containers */
        container = new LinearLayout(context);
        // The container wraps its content until setHeight, setWeight or setFullSize replace these
        // sizes.
        containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams
                .MATCH_PARENT);

        /* Load placeholder */
        loadingDrawable = WidgetStyle.loadDrawable("ic_image_loading_icon.png");
        errorIconDrawable = WidgetStyle.loadDrawable("ic_image_error_icon.png");

        // Shows the loading icon until a URL, bitmap or other source replaces it.
        setImageDrawable(loadingDrawable);

        // Created once and shared by every instance: it rotates about the view centre, turning
        // once per 1000 ms, and a repeat count of -1 repeats it with no end.
        if(spinnerAnimation == null)
        {
            spinnerAnimation = new RotateAnimation(0, 360,
                    RotateAnimation.RELATIVE_TO_SELF,0.5f,RotateAnimation.RELATIVE_TO_SELF,0.5f);
            spinnerAnimation.setRepeatCount(-1);
            spinnerAnimation.setDuration(1000);
        }
        /* set image view bounds */
        setAdjustViewBounds(true);
        instanceCount++;
    }

    /**
     * Sets the retain-state flag.
     * @param retainState
     */
    @Override
    public final void setScalable(boolean retainState) {
        // Read back only through isFocusRequested.
        this.retainState = retainState;
    }

    /**
     * @return the retain-state flag
     */
    @Override
    public final boolean isFocusRequested() {
        return this.retainState;
    }

    /**
     * Set gravity for this container
     * @param gravity
     */
    public final void setGravity(int gravity) {
        // containerParams.gravity places the container within its parent, and container.setGravity
        // places this view within the container.
        containerParams.gravity = gravity;
        container.setGravity(gravity);
    }

    /**
     * Sets reference of image load listener,to notify/callback on the thread when image gets loaded
     * @param imageLoadListener
     */
    public final void setImageLoadListener(BooleanCallback imageLoadListener)
    {
        // notifyListener calls it with the current imageUrl and a success flag.
        this.imageLoadListener = imageLoadListener;
    }

    /**
     * Set resfresh on attach.
     * @param refreshOnAttach
     */
    public final void setRefreshOnAttach(boolean refreshOnAttach)
    {
        this.refreshOnAttach = refreshOnAttach;
    }

    /*setter and getter methods for pressed state enabled*/
    private boolean pressedStateEnabled = false;
    /**
     * Duplicating parent state passes the pressed and focused state from the container's parent
     * down to this view, so the pressed image reacts to touches on the whole widget.
     */
    public final void setPressedStateEnabled(boolean pressedStateEnabled)
    {
        this.pressedStateEnabled = pressedStateEnabled;
        container.setDuplicateParentStateEnabled(pressedStateEnabled);
        setDuplicateParentStateEnabled(pressedStateEnabled);
        applyPressedState();
    }

    /**
     * A null file clears pressedDrawable. applyPressedState rebuilds only when pressed state is on
     * and pressedDrawable and drawable are both non-null; otherwise the current image stays as it
     * is.
     */
    public final void setPressedImage( String file )
    {
        pressedDrawable = ( file != null ) ? WidgetStyle.loadDrawable(file) : null;
        applyPressedState();
    }

    /** Set current load mode of the imageview */
    public final void setLoadMode(int mode)
    {
        // Read by setImageUrl and onAttachedToWindow to decide when refresh runs.
        this.loadMode = mode;
    }


    /* Image load state */
    final void setLoadState(int state)
    {
        synchronized (loadState) {
            loadState = state;
        }
    }

    /* Shows the loaded drawable, or the error image if there is none */
    final void updateImageView() {
        // Clearing the animation stops the spinner. Resetting isGif makes onDraw draw the drawable
        // rather than a previous movie.
        setAnimation(null);
        /* Check if we have pressable state */
        isGif = false;
        // In the pressed branch the state list becomes the image and the load state is left
        // unchanged rather than set to 5.
        if (pressedStateEnabled && pressedDrawable != null && drawable != null) {
            applyPressedState();
        }
        else if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                ((BitmapDrawable) drawable).setAntiAlias(true);
                    }
            setImageDrawable(drawable);
            // 5 marks the image as displayed.
            setLoadState(5);
        }
        else
            showErrorImage();

        // setVisible(false) leaves the container INVISIBLE; this restores it unless
        // setVisibilityFlags last hid the widget (visibleFlag false).
        if (container.getVisibility() == View.INVISIBLE && visibleFlag)
            setVisible(true);
    }

    /**
     * Needs a non-null imageUrl, which both callers check first. It acts only in states 1 to 3 and
     * ends in state 1, so a later refresh can run again.
     */
    private void cancelPendingLoad() {
        if (getLoadState() <= 3) {
            /* If the request is pending in Async task's onPreExecute queue, cancel it. Else,
             * reduce number of active loads.
            */
            String normalizedUrl = imageUrl.trim().toLowerCase();
            // Only http/https URLs get a network task; for local URLs the state is simply reset.
            if (normalizedUrl.startsWith("http://") || normalizedUrl.startsWith("https://")) {
                if (loadTask != null && !loadTask.isCancelled()) {
                    loadTask.cancel(true);

                    // On SDK 3 and below a task still waiting in pendingLoads never counted as
                    // active, so removing it is enough; a task that was not in the queue had
                    // started and is taken off activeLoadCount.
                    if (KonyMain.mSDKVersion <= 3 && pendingLoads != null &&  !pendingLoads.remove(loadTask)) {
                        activeLoadCount--;
                    }
                    loadTask = null;
                }
            }
            setLoadState(1);
        }
    }

    /**
     * Detect if this image URL should be treated as GIF image
     */
    private void detectGif() {
        imageStream = null;        
        if(imageUrl==null) {
            isGif = false;
        }else {
            String imageExt = null;
            int index = imageUrl.lastIndexOf(".");
            if(index>0){
                imageExt = imageUrl.substring(index);
            }
            if(!TextUtils.isEmpty(imageExt)){
                if(imageExt.toLowerCase().contains("gif")){
                    isGif = true;
                }else {
                    isGif = false;
                }
            } else { // no extension: sniff the content type of the stream
                // Apps of type 3 skip sniffing and stay with the previous isGif value. Otherwise
                // guessContentTypeFromStream reads the first bytes of the resource stream to guess
                // its MIME type.
                KonyMain activity = KonyMain.getActivityContext();
                if (activity != null && KonyMain.getAppType() != 3) {
                    imageStream = activity.openResourceStream(imageUrl);
                    try {
                        if (imageStream != null) {
                            String mime_type = URLConnection.guessContentTypeFromStream(imageStream);
                            if (mime_type != null && mime_type.contains("gif")) {
                                isGif = true;
                            } else {
                                isGif = false;
                                // A stream that is not a GIF is closed at once; a GIF stream stays
                                // open for refresh.
                                LuaValues.closeQuietly(imageStream);
                            }
                        }
                    } catch (IOException io) {
                            LuaValues.closeQuietly(imageStream);
                    }
                }
            }
        }

    }

    /**
     * StateListDrawable uses the first state set that matches, so the pressed and focused entries
     * must come before ENABLED_STATE_SET, which shows the normal drawable. setConstantSize(true)
     * makes the drawable report one size across all states, so switching to the pressed image does
     * not resize the view.
     */
    private void applyPressedState() {
        if (pressedStateEnabled && pressedDrawable != null && drawable != null) {
            setImageDrawable(null);
            stateDrawable = new StateListDrawable();
            stateDrawable.addState(PRESSED_ENABLED_FOCUSED_STATE_SET, pressedDrawable);
            stateDrawable.addState(FOCUSED_STATE_SET, pressedDrawable);
            stateDrawable.addState(PRESSED_ENABLED_STATE_SET, pressedDrawable);
            stateDrawable.addState(ENABLED_STATE_SET, drawable);
            setImageDrawable(stateDrawable);
            ((DrawableContainer.DrawableContainerState)stateDrawable.getConstantState()).setConstantSize(true);        
        }
    }
    /**
     * The view goes GONE but the container only INVISIBLE, so the container keeps its place in the
     * layout; updateImageView looks for that INVISIBLE state to show both again.
     */
    private void setVisible(boolean visible)
    {
        setVisibility(visible ? View.VISIBLE : View.GONE);
        container.setVisibility( visible ? View.VISIBLE : View.INVISIBLE);
    }

    /* The URL of the image currently being loaded / displayed */
    private String imageUrl = null;

    /** Container margins */
    private int margins[] = {0, 0, 0, 0};

    /**
     * Set container view's height.
     * @param height
     */
    public final void setHeight(int height) {
        containerParams.height = height;
        container.setLayoutParams(containerParams);
    }
    /**
     * Set container view's weight
     * @param weight
     */
    public final void setWeight(float weight) {
        // A width of 0 with a weight lets a horizontal parent LinearLayout share out spare width
        // by weight; the changed params object is the one already given to the container.
        containerParams.width = 0;
        containerParams.weight = weight;
        requestLayout();
    }

    /**
     * Set container view margins.
     * @param values an integer array of 4 margin values
     */
    public final void setMargins(int values[])
    {
        // Copies exactly four entries, so values must hold at least four elements or indexing
        // fails.
        for(int i=0; i < 4; i++)
            this.margins[i] = values[i];
        LayoutUtils.applyMargins(margins, container, containerParams);
        container.setLayoutParams(containerParams);
    }

    /** Set maximum height; negative values mean unbounded */
    public final void setMaxImageHeight(int value)
    {
        // Non-negative values are converted from dp to pixels; a negative value is stored as is,
        // and onMeasure skips any bound below 0. A value of 0 caps the height at 0 px.
        if (value >= 0)
            maxHeight = WidgetStyle.dpToPx(value);
        else
            maxHeight = value;
        requestLayout();
    }

    /** Set maximum width; negative values mean unbounded */
    public final void setMaxImageWidth(int value)
    {
        if (value >= 0)
            maxWidth = WidgetStyle.dpToPx(value);
        else
            maxWidth = value;
        requestLayout();
    }

    public final void setAccessibilityDescription(String description)
    {
        // Ignored on SDK 3 and below. A null description makes the view unfocusable and clears its
        // description.
        if (KonyMain.mSDKVersion > 3) {
            if (description != null) {
                setFocusable(true);
                setContentDescription(description);
            } else {
                setFocusable(false);
                setContentDescription("");
            }
        }
    }

    /** Show placeholder image */
    public final void showPlaceholder()
    {
        // Without a placeholder, the spinner runs only while the load state is 1 to 3. With one,
        // the animation is cleared and the placeholder appears under the same state check.
        if(placeholderDrawable == null)  {
            /* No placeholder: animate the spinner while loading. */
            if (getLoadState() <= 3) {
                this.setAnimation(spinnerAnimation);
                spinnerAnimation.start();
            }
        } else {
            if (placeholderDrawable != null) {
                setAnimation(null);
                if (getLoadState() <= 3) {
                    this.setImageDrawable(placeholderDrawable);
                }
            }
        }
    }

    /**
     * Clearing imageUrl makes the equality check in setImageUrl pass, so setting the same URL
     * again reloads it instead of being ignored. State 4 marks the error.
     */
    public final void showErrorImage() {
        imageUrl = null;
        bitmap = null;
        drawable = null;
        // cleanup all animations set on the imageview
        this.setAnimation (null);
        if (errorDrawable != null)
            setImageDrawable(errorDrawable);
        else
            setImageDrawable( errorIconDrawable);
        setLoadState(4);
    }

    /**
     * Any pending network load is cancelled before the URL is dropped. setCallback(null) detaches
     * each drawable from this view so it no longer asks the view to redraw.
     */
    public final void releaseResources() {
        if (imageUrl != null) {
            imageUrl.trim().toLowerCase();
            cancelPendingLoad();
        }
        if (stateDrawable != null)
            stateDrawable.setCallback(null);
        stateDrawable = null;
        imageUrl = null;
        bitmap = null;
        if (placeholderDrawable != null)
            placeholderDrawable.setCallback(null);
        placeholderDrawable = null;
        if (errorDrawable != null)
            errorDrawable.setCallback(null);
        errorDrawable = null;
        setImageDrawable(null);
    }

    /**
     * Only stored here; showPlaceholder and refresh display it while an image is loading.
     */
    public final void setPlaceholderImage(String image)
    {
        Drawable imageDrawable = WidgetStyle.loadDrawable(image);
        if(imageDrawable instanceof BitmapDrawable)
            ((BitmapDrawable)imageDrawable).setAntiAlias(true);
        this.placeholderDrawable = imageDrawable;
    }

    public final void setErrorImage(final String errorImage)
    {
        Drawable errorImageDrawable = WidgetStyle.loadDrawable(errorImage);
        if(errorImageDrawable instanceof BitmapDrawable)
            ((BitmapDrawable)errorImageDrawable).setAntiAlias(true);
        this.errorDrawable = errorImageDrawable;
    }

    /**
     * A URL that equals the current one ignoring case is a no-op. A blank or whitespace-only URL
     * is treated as null. A remote load still in states 1 to 3 is cancelled before the new URL is
     * stored.
     */
    public final void setImageUrl(String url)
    {
        if (imageUrl == null || !imageUrl.equalsIgnoreCase(url)) {
            if(url != null && url.trim().equals(""))
                url = null;
            if(imageUrl != null && (imageUrl.trim().toLowerCase().startsWith("http") || imageUrl.trim().toLowerCase().startsWith("https")) && getLoadState() <= 3) {
                cancelPendingLoad();
            }

            bitmap = null;
            imageUrl = url;

            // resolve whether the resource is a gif or an image.
            detectGif();
            
            // A null URL hides both the view and its container rather than showing the error
            // image.
            if(url == null) {
                /* Clear everything! */
                setBackgroundDrawable(null);
                setVisible(false);
            } else { 
                setVisible(true);
                // State 1 marks the image as pending. If neither loadMode 1 nor an earlier attach
                // applies, onAttachedToWindow starts refresh later because it finds state 1.
                setLoadState(1);

                if (loadMode == 1 || refreshOnAttach)
                {
                    refresh();
                }
            }
        }
    }

    /**
     * Decoding runs synchronously on the calling thread. On SDK 11 and above the decoded bitmap
     * goes through BitmapDecoder.applyOrientation with the raw bytes. If decoding yields null,
     * drawable becomes null and updateImageView shows the error image.
     */
    public final void setImageBase64(final String base64String)
    {
        this.setAnimation(null);
        imageUrl = null;
        Bitmap base64Bitmap = null;
        try {
            byte[] imageBytes = Base64Codec.decode(base64String);
            bitmap = null;
            ByteArrayInputStream imageStream = new ByteArrayInputStream(imageBytes);
            base64Bitmap = BitmapFactory.decodeStream(imageStream);
            if (KonyMain.mSDKVersion >= 11 && base64Bitmap != null) {
                base64Bitmap = BitmapDecoder.applyOrientation(imageBytes, base64Bitmap);
            }
            bitmap = base64Bitmap;
            drawable = bitmap != null ? new BitmapHolderDrawable(bitmap) : null;
            imageStream.close();
        } catch (IOException exception) {
        }
        updateImageView();

    }

    /**
     * uri must be non-null. content and file URIs are decoded through BitmapDecoder, and URIs
     * whose text contains "contacts" skip the orientation step. android.resource URIs must end in
     * a numeric resource id, or Integer.parseInt throws. Any other scheme passes the whole URI
     * string to Drawable.createFromPath.
     */
    public final void setImageUri(Uri uri) {
        this.setAnimation(null);
        imageUrl = null;
        bitmap = null;
        if ("content".equals(uri.getScheme())|| "file".equals(uri.getScheme())) {
            Bitmap tmpBitmap = BitmapDecoder.decode(uri, (BitmapFactory.Options) null);
            if(tmpBitmap != null){
                if (KonyMain.mSDKVersion >= 11 && !uri.toString().contains("contacts")) {
                    tmpBitmap = BitmapDecoder.applyOrientation(uri, tmpBitmap);
                }
                drawable = new BitmapHolderDrawable(tmpBitmap);
            } else 
                drawable = null;
        } else {
            if( "android.resource".equals(uri.getScheme())){
                drawable = (KonyMain.getActContext().getResources().getDrawable(Integer.parseInt(uri.getLastPathSegment())));
            } else {
                drawable = (Drawable.createFromPath(uri.toString()));
            }
        }
        updateImageView();
    }

    final int getLoadState()
    {
        synchronized (loadState) {
            return loadState;
        }
    }

    public final String getImageUrl()
    {
        return imageUrl;
    }

    /**
     * A null stream is ignored with no change. Otherwise BitmapLoadTask decodes it in the
     * background; drawable is not touched here.
     */
    public final void setImageStream(InputStream stream) {
        if (stream != null) {
            this.setAnimation(null);
            imageUrl = null;
            bitmap = null;
            new BitmapLoadTask(this).execute (stream);
        }
    }

    /**
     * The decode is bounded by maxHeight and maxWidth. If it yields null, drawable keeps its
     * previous value, which updateImageView then shows.
     */
    public final void setImageBytes(final byte[] bytes)
    {
        this.setAnimation(null);
        bitmap = null;

        Bitmap tmpBitmap = null;
        tmpBitmap = BitmapDecoder.decodeScaled(bytes, maxHeight, maxWidth);            

        if (KonyMain.mSDKVersion >= 11 && tmpBitmap != null) {
            tmpBitmap = BitmapDecoder.applyOrientation(bytes, tmpBitmap);
        }

        bitmap = tmpBitmap;
        if (tmpBitmap != null)
            drawable = new BitmapHolderDrawable(tmpBitmap);
        updateImageView();
    }

    /**
     * The bitmap is scaled to the max bounds first; a null result clears drawable, so
     * updateImageView shows the error image.
     */
    @Override
    public final void setImageBitmap(final Bitmap bitmap)
    {
        imageUrl = null;
        this.bitmap = null;
        Bitmap tmpBitmap = null;
        // decode bitmaps if the specified image is too large
        tmpBitmap = BitmapDecoder.scaleBitmap(bitmap, maxHeight, maxWidth);
        this.bitmap = tmpBitmap;
        drawable = (tmpBitmap != null) ? new BitmapHolderDrawable(this.bitmap) : null;
        updateImageView();
    }

    public final void setUseCache(Boolean useCache) {
        // The flag is passed on to getCachedObject. A null argument throws on unboxing.
        this.useCache = useCache;
    }

    /**
     * Null or blank text clears the renderer's text and turns off overlay drawing. The renderer is
     * created once and reused, and a null style keeps the style applied earlier. postInvalidate
     * may be called from any thread.
     */
    public final void setOverlayText(String text, WidgetStyle style) {
        if (text != null && text.trim().length() > 0) {
            if (overlayText == null) {
                overlayText = new BadgeRenderer(this);
            }
            overlayText.setText(text);

            if (style != null) {
                overlayText.applyStyle(style);
            }
            hasOverlayText = true;
        } else {
            if (overlayText != null) {
                overlayText.setText("");
            }
            hasOverlayText = false;
        }

        /* Queue a re-draw for the view */
        postInvalidate();
    }

    /**
     * Changes only the shared params object; the sizes take effect when attachToContainer or a
     * later setLayoutParams applies it.
     */
    public final void setFullSize(final boolean b, final boolean m) {
        containerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        containerParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
    }

    /* Method to handle setting up padding */
    public final void applyPadding(int[] paddings) {
        // The unscaled values stay in paddingRect so setScalePercent can always scale from the
        // originals. Entries are left, top, right and bottom, in that order.
        paddingRect = new Rect();
        setPadding(paddingRect.left = paddings[0], paddingRect.top = paddings[1],paddingRect.right = paddings[2],paddingRect.bottom = paddings[3]);
    }

    @Override	
    public final void setScalePercent(int percent) {
        // Integer arithmetic truncates: an original left padding of 15 at 50 percent gives 750/100
        // = 7. Without applyPadding only the percent is stored, and reapplyScale uses it.
        scalePercent = percent;
        if (paddingRect != null) {
            setPadding(paddingRect.left*percent/100,
                    paddingRect.top*percent/100,
                    paddingRect.right*percent/100,
                    paddingRect.bottom*percent/100);
        }
    }

    @Override
    public final void reapplyScale() {
        setScalePercent(scalePercent);
    }

    // Whether the current image is an animated GIF
    boolean isGif = false;

    /**
     * Releases the two built-in icons, then everything releaseResources clears.
     */
    public final void cleanup() {
        if (loadingDrawable != null)
            loadingDrawable.setCallback(null);
        loadingDrawable = null;
        if (errorIconDrawable != null) {
            errorIconDrawable.setCallback(null);
        }
        errorIconDrawable = null;
        this.releaseResources();
        instanceCount--;
    }

    public final void disableFocus() {
        setFocusable(false);
        // Clear the content description
        setContentDescription(null);
    }

    /**
     * A mask of -1 turns any value other than VISIBLE into GONE for this view; any other mask
     * passes the value through. The container always gets the raw value, and visibleFlag records
     * whether it was VISIBLE.
     */
    public final void setVisibilityFlags(int mask, int value) {
        visibleFlag = value == View.VISIBLE;
        if(mask==-1){
            setVisibility(value==View.VISIBLE? VISIBLE:GONE);
        } else{
            setVisibility(value);
        }
        container.setVisibility(value); 
    }


    /**
     * Writes the same field as setPlaceholderImage, so whichever call runs last wins.
     */
    public final void setLoadingDrawable(Drawable drawable){
        placeholderDrawable = drawable;
    }

    /** Render custom view embedded that supports overlay text */
    @Override
    protected final void onDraw(Canvas canvas)
    {
        // In GIF mode the static drawable is removed so only the movie is drawn. Each frame
        // applies the time computed on the previous frame. A zero duration is treated as 1000 ms
        // to avoid division by zero. Example: duration 800 and 2000 ms elapsed give gifTime 400.
        // invalidate() schedules the next frame, so the animation keeps running.
        Drawable imageDrawable = getDrawable();
        if (isGif && movie != null)
        {
            super.onDraw(canvas);
            if (imageDrawable != null)
                setImageDrawable(null);
            movie.setTime(gifTime);
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            long now = SystemClock.uptimeMillis();
            if (gifStartTime == 0)
                gifStartTime = now;
            int duration = movie.duration();
            if (duration == 0)
                duration = 1000;
            gifTime = (int)((now - gifStartTime) % duration );
            canvas.scale(movieScaleX, movieScaleY);
            // Offsets are in view pixels while the canvas is already scaled, so they are divided
            // by the scale to land in the right place.
            movie.draw(canvas, movieOffsetX / movieScaleX, movieOffsetY / movieScaleX);
            canvas.restore();
            invalidate();
        } else {
            // Drawing a recycled bitmap throws, so the frame is skipped. The overlay text is drawn
            // after the image so it appears on top.
            if(imageDrawable != null
                    && imageDrawable instanceof BitmapDrawable) {
                Bitmap imageBitmap = ((BitmapDrawable)imageDrawable).getBitmap();
                if(imageBitmap == null || imageBitmap.isRecycled()) {
                    return;
                }
            }
            super.onDraw(canvas);
            if (hasOverlayText) {
                overlayText.draw(canvas);
            }
        }
    }

    @Override
    protected final void onAttachedToWindow() {
        // refreshOnAttach is set before the check. A deferred load (loadMode 0) starts here only
        // if the URL is still pending in state 1.
        this.refreshOnAttach = true;
        if (loadMode == 0
                && getLoadState() == 1)
        {
            refresh();
        }
        super.onAttachedToWindow();
    }

    /** Centers the drawable when the matrix scale type is used */
    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // Adjust the position ourselves in case we are in matrix mode
        super.onLayout(changed, left, top, right, bottom);

        // Runs only for ScaleType.MATRIX and centres a smaller drawable. Example: a 200x100
        // content area and a 50x50 drawable give dx = (int)(150*0.5+0.5) = 75 and dy =
        // (int)(50*0.5+0.5) = 25. A negative result is clamped to 0, pinning a larger drawable to
        // the top-left. The local maxWidth and maxHeight here shadow the fields.
        Drawable d = super.getDrawable();
        if (d != null && getScaleType() == ScaleType.MATRIX)
        {
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();

            int maxWidth = getWidth() - paddingLeft - paddingRight;
            int maxHeight = getHeight() - paddingTop - paddingBottom;
            float dx = 0, dy = 0;

            int intrinsicWidth = d.getIntrinsicWidth();
            int intrinsicHeight = d.getIntrinsicHeight();
            if (intrinsicWidth < maxWidth || intrinsicHeight < maxHeight)
            {
                dx = (int)((maxWidth - intrinsicWidth) * 0.5f + 0.5f);
                if (dx < 0)
                    dx = 0;
                dy = (int)((maxHeight - intrinsicHeight) * 0.5f + 0.5f);
                if (dy < 0)
                    dy = 0;
            }
            /* Translate the drawable so that it is centered in the view. */
            Matrix imageMatrix = new Matrix();
            imageMatrix.setTranslate(dx, dy);
            setImageMatrix( imageMatrix );
        }
    }

    /** Custom measurement logic for this custom view */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {

        // With a width bound, AT_MOST and UNSPECIFIED become EXACTLY, so the view takes the full
        // capped size instead of wrapping. Example: AT_MOST 500 with maxWidth 300 becomes EXACTLY
        // 300. EXACTLY keeps its mode and is only capped.
        if (maxWidth >= 0)
        {
            int mode = MeasureSpec.getMode( widthMeasureSpec );
            int size = MeasureSpec.getSize( widthMeasureSpec );
            switch (mode)
            {
            case MeasureSpec.AT_MOST:
                size = Math.min( size, maxWidth );
                mode = MeasureSpec.EXACTLY;
                break;
            case MeasureSpec.UNSPECIFIED:
                size = maxWidth;
                mode = MeasureSpec.EXACTLY;
                break;
            case MeasureSpec.EXACTLY:
                size = Math.min( size, maxWidth );
                break;
            }
            widthMeasureSpec  = MeasureSpec.makeMeasureSpec(size, mode);
        }

        if (maxHeight >= 0)
        {
            int mode = MeasureSpec.getMode( heightMeasureSpec );
            int size = MeasureSpec.getSize( heightMeasureSpec );
            switch (mode)
            {
            case MeasureSpec.AT_MOST:
                size = Math.min( size, maxHeight );
                mode = MeasureSpec.EXACTLY;
                break;
            case MeasureSpec.UNSPECIFIED:
                size = maxHeight;
                mode = MeasureSpec.EXACTLY;
                break;
            case MeasureSpec.EXACTLY:
                size = Math.min( size, maxHeight );
                break;
            }
            heightMeasureSpec  = MeasureSpec.makeMeasureSpec(size, mode);
        }
        /*
         * getAdjustViewBounds() is only available from API level 16.
         */

        if(KonyMain.targetSdkVersion > 17 && KonyMain.mSDKVersion > 15){
            if(getAdjustViewBounds()){
                Drawable resource = this.getDrawable();
                if (resource != null) {
                    int newWidth = resource.getIntrinsicWidth();
                    int newHeight = resource.getIntrinsicHeight();
                    int heigthSpecMode=MeasureSpec.getMode(heightMeasureSpec);
                    if(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
                    {
                        widthMeasureSpec = MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.AT_MOST);
                    }
                    if(heigthSpecMode == MeasureSpec.UNSPECIFIED)
                    {
                        heightMeasureSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.AT_MOST);
                    }
                }
            }
        }
        // Fit-XY stretches each axis independently, and matrix mode draws at 1:1. Otherwise one
        // uniform scale is taken from the shorter parent side and the other axis is centred.
        // Example: parent 300x600 and movie 100x50 give scale 3, scaled height 150 and offsetY
        // (600-150)/2 = 225. Parent 600x300 with the same movie gives scale 6 and offsetX 0.
        if (isGif && movie != null)
        {
            int movieWidth = movie.width();
            int movieHeight = movie.height();

            int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
            int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
            int parentHeightMode = MeasureSpec.getMode(heightMeasureSpec);
            int parentWidthMode = MeasureSpec.getMode(widthMeasureSpec);

            if (fitXyMode) {
                movieScaleX = (float)parentWidth / movieWidth;
                movieScaleY = (float)parentHeight / movieHeight;
            } else if (matrixMode) {
                movieScaleX = movieScaleY = 1.0f;
            } else {
                if (parentWidth < parentHeight)
                {
                    movieScaleY = movieScaleX = (float)parentWidth / movieWidth;
                    float scaleHeight = movieScaleX * movieHeight;
                    movieOffsetX = 0;
                    movieOffsetY = Math.max((parentHeight - scaleHeight) / 2.0f, 0.0f);
                } else {
                    movieScaleX = movieScaleY = (float)parentHeight / movieHeight;
                    movieOffsetX = Math.max((parentWidth - movieScaleY * movieWidth) / 2.0f, 0.0f);
                    movieOffsetY = 0;
                }
            }

            // An unconstrained axis is limited to the movie's own size.
            if(parentWidthMode  == MeasureSpec.UNSPECIFIED)
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(movieWidth, MeasureSpec.AT_MOST);
            if(parentHeightMode == MeasureSpec.UNSPECIFIED)
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(movieHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Refresh this view, setting up an image load task if required */
    public final void refresh()
    {
        // Clearing drawable first means a failed load reaches updateImageView with nothing and
        // shows the error image. State 2 marks the image as loading.
        drawable = null;
        if(imageUrl != null) {
            try {
                setLoadState(2);
                // With cacheOnLoad, a cached remote image is shown synchronously before any
                // placeholder. A BitmapDrawable passes through state 3 and updateImageView sets
                // state 5; cached bytes are treated as GIF data.
                if (cacheOnLoad)
                {
                    String normalizedUrl = imageUrl.trim().toLowerCase();
                    if (normalizedUrl.startsWith("http://") || normalizedUrl.startsWith("https://"))
                    {
                        Object cached = WidgetStyle.getCachedObject(imageUrl, useCache.booleanValue());
                        if (cached != null)
                        {
                            if (cached instanceof BitmapDrawable)
                            {
                                drawable = (BitmapDrawable)cached;
                                setImageDrawable(drawable);
                                setLoadState(3);

                                /* Update imageview to freshly set image */
                                updateImageView();

                                return;
                            } else if (cached instanceof byte[])
                            {
                                showGifBytes((byte[])cached);
                                return;
                            }
                        }
                    }
                }

                /* If there is a placeholder provided, use it instead of the spinner */

                if (placeholderDrawable != null) {
                    setImageDrawable(placeholderDrawable);
                    setAnimation(null);
                } else {
                    setImageDrawable(loadingDrawable);
                    this.setAnimation(spinnerAnimation);
                    spinnerAnimation.start();
                }

                String normalizedUrl = imageUrl.trim().toLowerCase();
                // Local resources load synchronously, so the state moves straight to 3. detectGif
                // runs again to reopen the stream that a GIF needs.
                if (!(normalizedUrl.startsWith("http://") || normalizedUrl.startsWith("https://"))) {
                    /* Local (non-http/https) resource */
                    Drawable    imageDrawable = null;

                    setLoadState(3);
                    detectGif();                    
                    if(isGif) {
                        KonyMain.getActContext();
                        // On SDK 11 and above the view switches to a software layer before the
                        // Movie is drawn.
                        if (Build.VERSION.SDK_INT >= 11) {
                            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        }
                        // Sources are tried in order: the stream detectGif opened, then for app
                        // type 3 cached bytes or the asset stream (whose bytes are then cached),
                        // otherwise a raw resource looked up by the URL.
                        if(imageStream!=null) {
                            movie = Movie.decodeStream(imageStream);
                        } else {
                            if(KonyMain.getAppType() == 3){
                                Object cached = WidgetStyle.getCachedObject(imageUrl, true);
                                if(cached != null && cached instanceof byte[] && ((byte[]) cached).length > 0 ){
                                    movie = Movie.decodeByteArray((byte[])cached, 0, ((byte[]) cached).length);
                                } else {
                                    imageStream = AssetReader.openStream(imageUrl);
                                    if (imageStream == null) {
                                        drawable = null;
                                        updateImageView();
                                    }
                                    gifBytes = WidgetStyle.readAllBytes(imageStream);
                                    movie = Movie.decodeByteArray(gifBytes, 0, gifBytes.length);
                                    WidgetStyle.cacheBytes(imageUrl, gifBytes, true);
                                }
                            } else {
                                KonyMain.getActivityContext();
                                int imageId = KonyMain.getRawResourceId(imageUrl);
                                if(imageId>0) {
                                    imageStream = getResources().openRawResource(imageId);
                                    if (imageStream != null) {
                                        movie = Movie.decodeStream(imageStream);
                                    } else {
                                        drawable = null;
                                        updateImageView();
                                    }
                                }
                            }
                        }
                        // The stream is closed after decoding, and requestLayout makes onMeasure
                        // compute the movie scale and offsets.
                        LuaValues.closeQuietly(imageStream);
                        setAnimation(null);
                        requestLayout();
                    } else {

                        // Non-GIF local images are loaded and displayed at once via
                        // updateImageView.
                        imageDrawable = WidgetStyle.loadDrawable(imageUrl);
                        drawable = imageDrawable;
                        updateImageView();
                    }


                } else {

                    // Remote URLs read the cache first. A cached bitmap is handed to
                    // DeferredInvoker on the UI thread; cached bytes are shown as a GIF right
                    // away.
                    Object cached = null;
                    //Check for entry in cache

                    cached = WidgetStyle.getCachedObject(imageUrl, useCache.booleanValue());

                    if (cached != null)
                    {
                        if (cached instanceof BitmapDrawable)
                        {
                            isGif = false;
                            drawable = (BitmapDrawable)cached;
                        } else {
                            if (cached instanceof byte[])
                            {
                                showGifBytes((byte[])cached);
                                return;
                            }
                        }
                        KonyMain.invokeOnUiThread( new DeferredInvoker(this) );
                    }
                    else
                    {
                        // On a cache miss a background task is created: SDK 11 and above run it on
                        // the shared thread pool, SDK 4 to 10 use execute(), and SDK 3 and below
                        // allow at most 20 active tasks and queue the rest in pendingLoads.
                        loadTask = new ImageViewLoadTask(this);
                        if (KonyMain.mSDKVersion > 3)
                        {
                            if (KonyMain.mSDKVersion > 10)
                                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            else
                                loadTask.execute();
                        } else {
                            // A negative count is reset to 0 so it cannot allow more than 20
                            // tasks.
                            if (activeLoadCount < 0)
                                activeLoadCount = 0;
                            if (activeLoadCount < 20)
                            {
                                loadTask.execute();
                                activeLoadCount++;
                            } else {
                                pendingLoads.offer(loadTask);
                            }
                        }
                    }
                }

            } catch (Exception e) {
            }
        }
        else
        {
            // A null URL hides the widget instead of loading anything.
            bitmap = null;
            this.setAnimation(null);
            setVisible(false);
        }
    }

    /**
     * With GIF bytes present, the movie is decoded from gifBytes and the listener is told the load
     * succeeded. Otherwise updateImageView shows the drawable or the error image, and success
     * means drawable is non-null.
     */
    public final void notifyListener()
    {
        if (isGif && gifBytes != null) {
            if (Build.VERSION.SDK_INT >= 11) {
                this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            movie = Movie.decodeByteArray(gifBytes, 0, gifBytes.length);
            this.setAnimation (null);
            invalidate();

            if(imageLoadListener != null) {
                imageLoadListener.onImageLoaded(imageUrl, true);
            }
        } else {
            updateImageView();

            if(imageLoadListener != null) {
                boolean success = (drawable == null ? false : true);
                imageLoadListener.onImageLoaded(imageUrl, success);
            }
        }
    }

    /**
     * Scales the image down to fit while keeping its aspect ratio; adjust-view-bounds stays on, so
     * the view can shrink to the image's proportions.
     */
    public final void setScaleCenterInside() {
        fitXyMode = false;
        matrixMode = false;
        setAdjustViewBounds(true);
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);

    }

    /**
     * Stretches the image to the view on both axes; onMeasure applies the same stretch to GIF
     * movies.
     */
    public final void setScaleFitXY() {
        fitXyMode = true;
        matrixMode = false;
        setAdjustViewBounds(false);
        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * Draws at intrinsic size; onLayout adds the centring translation.
     */
    public final void setScaleMatrix() {
        matrixMode = true;
        fitXyMode = false;
        setAdjustViewBounds(false);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * Used for cached GIF bytes; the bytes are not kept in gifBytes. requestLayout makes onMeasure
     * compute the movie scale before the first frame is drawn.
     */
    private void showGifBytes(byte[] bytes)
    {
        isGif = true;
        if (Build.VERSION.SDK_INT >= 11) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        movie = Movie.decodeByteArray(bytes, 0, bytes.length);
        this.setAnimation (null);    
        requestLayout();
    }

    /**
     * Playback restarts from time 0 for the next GIF. The scale factors are left as they are,
     * since onMeasure recomputes them whenever a movie is present.
     */
    public final void resetGifState() {
        isGif = false;
        movie = null;
        movieOffsetX = 0.0f;
        movieOffsetY = 0.0f;
        gifBytes = null;
        gifTime = 0;
        gifStartTime = 0;
        imageStream = null;
    }

    /**
     * The flag makes repeat calls do nothing, so the view is added to its container only once. The
     * container's params are applied before the placeholder or spinner is shown.
     */
    public final void attachToContainer() {
        if (!attachedToContainer)
        {
            container.setLayoutParams(containerParams);
            container.addView( this, childParams );
            showPlaceholder();
            attachedToContainer = true;
        }
    }

    /**
     * The host puts this wrapper into its layout rather than the image view itself, so container
     * margins, gravity and weight take effect.
     */
    public final View getContainer()
    {
        return container;
    }

}
