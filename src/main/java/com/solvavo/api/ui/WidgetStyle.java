/*
 * Describes how a widget looks (background, gradient, border, corners, font, underline, shadow,
 * margins) and turns that into Drawables and TextView settings. It also owns process-wide image
 * caches. The static block reads the memory class and configured text defaults once, and new
 * instances start from those defaults. Images go through loadImage: the byte-weighed LRU and a map
 * of weak drawable states are checked first, then a per-URL lock lets one thread fetch while
 * others wait, and the decoded result is written back to the caches. The background builders
 * compare interned pattern and shape strings with ==, so the setters intern them.
 */
package com.solvavo.api.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;

import app.animation.BitmapHolderDrawable;
import app.animation.ConfigReader;
import app.animation.Connection;
import app.animation.HttpConnection;
import app.animation.LuaValues;
import app.animation.PaddedDrawable;
import app.animation.RequestException;
import app.animation.ShaderProvider;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Hashtable;

public final class WidgetStyle
{
	public final static Typeface systemTypeface = Typeface.DEFAULT;
	/**
	 * Set only by the "cr" corner shape. The builders then call applyRoundedCorners instead of
	 * relying on cornerRadius.
	 */
	private boolean roundedCorners = false;
	public TextShadow shadow = null;
	/**
	 * Once set by disable it is never cleared, and every background builder then returns null.
	 */
	private boolean disabled;
	
	private int minHeight, maxHeight;
	
	private int backgroundColor = 0;

	private int marginLeft = 0;

	private int marginTop = 0;

	private int marginRight = 0;

	private String backgroundPattern;

	private String gradientType;

	private int gradientOrientation;

	private int gradientStartColor = 0;

	private int gradientEndColor = 0;

	/**
	 * Multi-stop data for the ms_gradient linear pattern, stored by reference as passed to
	 * setGradient.
	 */
	private int[] gradientColors;

	private float[] gradientOffsets;

	private String backgroundImage = null;
	
	private Typeface typeface = defaultTypeface;

	private int fontStyle = defaultFontStyle;

	private float textSize = defaultTextSize;

	private int textColor = defaultTextColor;

	private int borderOrientation;

	private int borderColor = 0;

	private int[] borderColors;

	private float[] borderOffsets;

	/**
	 * Held in pixels, because setBorderWidth converts from dp.
	 */
	private int borderWidth = 0;

	private int cornerRadius = 0;
	
	/**
	 * Always interned, because applyCornerShape compares it with ==. Under the initial "none"
	 * shape, a radius passed to setCornerRadius is kept.
	 */
	private String cornerShape = "none";

	/**
	 * setOverlayAlpha writes only the alpha byte, so the RGB part stays black.
	 */
	private int overlayColor = 0xFF000000;

	private boolean underlineText = underlineByDefault;

	/**
	 * Built-in fallbacks. The static block replaces size, typeface, and either font style or
	 * underline with configured values before any instance exists.
	 */
	private static float defaultTextSize = 14.0F;

	private static Typeface defaultTypeface = systemTypeface;

	private static int defaultTextColor = Color.BLACK;

	private static int defaultFontStyle = 0;
	
	private static boolean underlineByDefault = false;
	
	private static DisplayMetrics displayMetrics = null;
	
	private static boolean antiAlias = false;
	
	/**
	 * Null when the memory class is under 64 MB or no positive cache percentage is configured, so
	 * every user checks it first.
	 */
	private final static BitmapLruCache bitmapCache;
	
	/**
	 * Maps a URL to a WeakReference of a Drawable.ConstantState, so entries lapse once the state
	 * is collected. Access is guarded by locking the map itself.
	 */
	private final static HashMap drawableCache;
	
	/**
	 * Maps a URL to the lock object of the thread that is downloading it.
	 */
	private final static HashMap pendingLoads;
	
	private final static Hashtable textCache;
	
	static
	{
		// The memory class is the per-app heap limit in megabytes.
		int memoryClass = ((ActivityManager)KonyMain.getAppContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		
		if(memoryClass >= 64)
		{
			float percent = ConfigReader.getImageCachePercent();
			if(percent > 0)
			{
				// The percentage is capped at 20. For example, 64 MB with 25 percent gives 20 * 64
				// / 100 = 12.8 MB, about 13.4 million bytes.
				if(percent > 20)
					percent = 20;
				int bytes = (int)(percent * memoryClass / 100 * 1024 * 1024);
				bitmapCache = new BitmapLruCache(bytes);
			}
			else
				bitmapCache = null;
		}
		else
			bitmapCache = null;
		drawableCache = new HashMap();
		pendingLoads = new HashMap();
		textCache = new Hashtable();
		displayMetrics = (KonyMain.getAppContext()).getResources().getDisplayMetrics();
		defaultTextSize = ConfigReader.getDefaultTextSize();
		defaultTypeface = ConfigReader.getDefaultTypeface();
		int fontStyle = ConfigReader.getDefaultFontStyle();
		// -1 stands for underlined text rather than a typeface style
		if(fontStyle == -1)
			underlineByDefault = true;
		else
			defaultFontStyle = fontStyle;
		antiAlias = ConfigReader.isAntiAliasEnabled();
	}
	
	/**
	 * Uses the global defaults, not a style instance. In entry mode the text is reset to a plain
	 * String with setTextKeepState, which drops spans but keeps the selection.
	 */
	public static void applyTextStyle(TextView paramTextView, boolean applyUnderline, boolean isEntryMode)
	{
		/* Applying default font, textsize to text views & buttons */
		paramTextView.setTypeface(WidgetStyle.defaultTypeface, WidgetStyle.defaultFontStyle);
		paramTextView.setTextSize(WidgetStyle.defaultTextSize);
		if(isEntryMode)
			paramTextView.setTextKeepState(paramTextView.getText().toString());
	}
	
	/**
	 * Stacks the fill over the border. The border layer fills the bounds and the fill is inset by
	 * borderWidth on each side, so a ring of that width shows. With no border, or no fill, the
	 * fill alone is returned, which may be null.
	 */
	public static final Drawable buildDrawable(WidgetStyle style)
	{
		Drawable fillDrawable = style.createFillDrawable();
		Drawable borderDrawable = style.createBorderDrawable();
		LayerDrawable layers = null;
		if (borderDrawable != null && fillDrawable != null)
		{
			Drawable[] layers1 = new Drawable[2];
			layers1[0] = borderDrawable;
			layers1[1] = fillDrawable;
			layers = new LayerDrawable(layers1);
			layers.setLayerInset(1, style.borderWidth, style.borderWidth, style.borderWidth, style.borderWidth);
			return layers;
		} else {
			return fillDrawable;
		}
	}
	
	/**
	 * Persistent entries go into the LRU as the raw Bitmap. Every drawable also gets a weak
	 * ConstantState entry, replaced only when the stored state differs, so getCachedObject can
	 * later make fresh drawables that share the bitmap.
	 */
	public static void cacheBitmapDrawable(String url, BitmapHolderDrawable drawable, boolean persistent)
	{
		if (drawable != null)
		{
			if (persistent && bitmapCache != null)
				bitmapCache.put(url, drawable.getBitmap());
			Drawable.ConstantState state = drawable.snapshotState();
			if(state != null)
			{
				synchronized (drawableCache)
				{
					WeakReference ref = (WeakReference)drawableCache.get(url);
					if(ref == null || ref.get() != state)
						drawableCache.put(url, new WeakReference(state));
				}
			}
		}
	}
	
	/**
	 * GIF data is kept raw in the LRU, where BitmapLruCache weighs it by array length. Nothing is
	 * stored for non-persistent or null content.
	 */
	public static void cacheBytes(String url, byte[] content, boolean persistent)
	{
		if (persistent)
		{
			//cache bitmaps only if Persist image is set to ON
			if (content != null && bitmapCache != null)
				bitmapCache.put(url, content);
		}
	}
	
	public static Object loadResource(String url)
	{
		return loadImage(url, true);
	}
	
	/**
	 * Returns null for a null or empty name. Otherwise it looks in the bundled drawables, then in
	 * the weak drawable cache (accepting only BitmapDrawable hits and skipping the LRU), then in
	 * the app's own loader or, when the app type is 1, a preview bitmap. A freshly loaded drawable
	 * is recorded in the weak cache.
	 */
	public static Drawable loadDrawable(String paramString)
	{
		Drawable localDrawable = null;
		if (paramString == null || paramString.equals(""))
			return localDrawable;
		localDrawable = (KonyMain.getActContext()).getBundledDrawable(paramString);
		if (localDrawable == null)
		{
			/* Load image from KonyImages db folder */
			Object localObject2 = null;
			localObject2 = getCachedObject(paramString, false);
			if (localObject2 != null && localObject2 instanceof BitmapDrawable)
			{
				localDrawable = (Drawable) localObject2;
			}
			else if (KonyMain.getAppType() != 1)
			{
				localDrawable = (KonyMain.getActContext()).loadAppDrawable(paramString);
				if (localDrawable != null)
				{
				    Drawable.ConstantState state = localDrawable.getConstantState();
				    if(state != null)
				    {
				        synchronized (drawableCache)
				        {
				            drawableCache.put(paramString, new WeakReference(state));
				        }
				    }

				}
			}
			else
			{
				Bitmap bitmap = (KonyMain.getActContext()).getPreviewBitmap(paramString);
				if(bitmap != null)
				{
					BitmapHolderDrawable previewDrawable = new BitmapHolderDrawable(bitmap);
    				localDrawable = previewDrawable;
    				Drawable.ConstantState state = previewDrawable.snapshotState();
                                if(state != null)
                                {
                                    synchronized (drawableCache)
                                    {
                                        drawableCache.put(paramString, new WeakReference(state));
                                    }
                                }
				}
			}
		}
		return localDrawable;
	}
	
	public static CharSequence underlineText(final String paramString)
	{
		// The span covers the whole string with flags 0.
		SpannableString localSpannableString = new SpannableString(paramString);
		localSpannableString.setSpan(new UnderlineSpan(), 0,
				paramString.length(), 0);
		return localSpannableString;
	}
	
	public static int dpToPx(int dp)
	{
		// Rounds to the nearest pixel. For example, 3 dp at density 1.5 is 4.5 px, and adding 0.5
		// gives 5.
		return (int)(0.5f + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics));
	}
	
	public static void recycleDrawable(Drawable drawable)
	{
	}
	
	/**
	 * When persistent and the LRU exists, a hit is returned at once: a Bitmap is wrapped in a new
	 * BitmapHolderDrawable and a byte[] is returned as is. Otherwise a live weak state yields a
	 * new drawable, and an entry whose state was collected is removed. A miss returns null.
	 */
	public static Object getCachedObject(String url, boolean persistent)
	{
		Object localObject = null;
		if (persistent && bitmapCache != null)
		{
			localObject = bitmapCache.get(url);
			if (localObject != null)
			{
				if (localObject instanceof Bitmap)
				{
					localObject = new BitmapHolderDrawable((Bitmap)localObject);
				}
				return localObject;
			}
		}
		synchronized (drawableCache)
		{
			WeakReference ref = (WeakReference)drawableCache.get(url);
			if(ref != null)
			{
				Drawable.ConstantState state = (Drawable.ConstantState)ref.get();
				if(state != null)
					localObject = state.newDrawable();
				else
					drawableCache.remove(url);
			}
		}
		return localObject;
	}
	
	/**
	 * Resets the view to the global font defaults and rewrites its text, underlined across its
	 * whole length when paramBoolean is true.
	 */
	public static void applyFontWithUnderline(TextView paramTextView,
			boolean paramBoolean)
	{
		/* Applying default font, textsize to text views & buttons */
		paramTextView.setTypeface(WidgetStyle.defaultTypeface, WidgetStyle.defaultFontStyle);
		paramTextView.setTextSize(WidgetStyle.defaultTextSize);
		if (paramBoolean)
		{
			paramTextView.setTextKeepState(WidgetStyle
					.underlineText(paramTextView.getText().toString()));
			return;
		}
		paramTextView.setTextKeepState(paramTextView.getText().toString());
	}
	
	/**
	 * Returns a Drawable for decoded images, a byte[] for GIF data, or null when the URL is null
	 * or nothing could be fetched or decoded. The network request runs on the calling thread.
	 */
	public static Object loadImage(String url, boolean persistent)
	{
		Object result = null;
		if (url != null)
		{
			result = WidgetStyle.getCachedObject(url, persistent);
			if(result != null)
				return result;
			
			Object lock;
			synchronized (pendingLoads)
			{
				lock = pendingLoads.get(url);
			}
			// Another thread is already downloading this URL. Waiting for its lock blocks until
			// that download ends, and then the cache is checked again.
			if(lock != null)
			{
				synchronized (lock) {
					result = getCachedObject(url, persistent);
				}
			}
			if (result == null)
			{
				// The new lock is held for the whole download and is published in pendingLoads
				// while held, so no waiter can enter before this thread finishes.
				lock = new Object();
				synchronized(lock)
				{
					synchronized (pendingLoads)
					{
						pendingLoads.put(url, lock);
					}
                    Connection conn;
                	if(com.solvavo.js.api.ApiConfig.useAlternateConnection)
					{
                		conn = new HttpConnection(url, true);
					}
					else
					{
						conn = new HttpConnection(url, true);
					}
				
					
					conn.setUseCaches(true);
					conn.setFollowRedirects(true);
					conn.setReadTimeout(1);
					conn.setConnectTimeout(1);
					
					conn.connect();
					
					int responseCode = conn.getResponseCode();
					InputStream errorSteram;
					
					byte data[] = null;
					// 200 and 304 fall through into one branch, and 307, 301 and 302 fall through
					// into another.
					switch(responseCode)
					{
					case 200:
						//success
					case 304:
						//not modified
						errorSteram = conn.getErrorStream();
						if(errorSteram != null)
						{
							data = readAllBytes(errorSteram);
						}
						LuaValues.closeQuietly(errorSteram);
						break;
					case 307:
						//Temporary Redirect 
					case 301:
						//Moved Permanently
					case 302:
						//Moved Temporarily
						try
						{
							Object[] responseBody = null;
							if(com.solvavo.js.api.ApiConfig.useAlternateConnection)
							{
								responseBody = HttpConnection.handleResponse((HttpConnection)conn);
							}
							else
							{
								responseBody = HttpConnection.handleResponse((HttpConnection)conn);
							}
							if(responseBody != null)
							{
								// The first element of handleResponse's result is taken as the
								// body bytes. A RequestException leaves data null.
								data = (byte[])responseBody[0];
							}
							break;
						}
						catch (RequestException e)
						{
							break;
						}
					default:
						// Any other code closes the stream and leaves data null, so the method
						// ends with a null result.
						errorSteram = conn.getInputStream();
						LuaValues.closeQuietly(errorSteram);
					}
					
					if(data != null)
					{
						ByteArrayInputStream bais;
						if(data != null)
							bais = new ByteArrayInputStream(data);
						else
							bais = null;
						String mimeType = null;
						try
						{
							// The type is sniffed from the leading bytes using the stream's mark
							// and reset, so decoding still starts at byte 0. Anything not
							// identified as GIF is decoded as a bitmap.
							mimeType = URLConnection.guessContentTypeFromStream(bais);
						} catch (IOException e) {
						}
						if (mimeType == null || !mimeType.contains("gif"))
						{
							BufferedInputStream bis = new BufferedInputStream(bais);
							try
							{
								Bitmap bitmap = BitmapFactory.decodeStream(bis);
								if(bitmap != null)
									result = new BitmapHolderDrawable(bitmap);
							}
							catch(OutOfMemoryError err)
							{
								// An out-of-memory error during decoding leaves the result null
								// after asking for a collection.
								System.gc();
							}
							LuaValues.closeQuietly(bis);
							LuaValues.closeQuietly(bais);
						}
						else
						{
							// The GIF path returns early, so it repeats the close and
							// pending-entry cleanup itself, and it caches the bytes only in the
							// LRU.
							data = readAllBytes(bais);
							result = data;
							WidgetStyle.cacheBytes(url, (byte[])data, persistent);
							conn.close();
							synchronized (pendingLoads)
							{
								pendingLoads.remove(url);
							}
							LuaValues.closeQuietly(bais);
							return result;
						}
					}
					conn.close();
					if(result != null)
						WidgetStyle.cacheBitmapDrawable(url,(BitmapHolderDrawable)result, persistent);
					// The entry is removed before the lock is released, so a waiting thread wakes
					// to find the result already cached.
					synchronized (pendingLoads)
					{
						pendingLoads.remove(url);
					}
				}
			}
		
		}
		return result;
	}
	
	protected static void enableAntiAlias(TextView textview)
	{
		// Only when configured, this turns on anti-aliasing and subpixel text positioning for the
		// view's paint.
		if(antiAlias)
		{
	    			TextPaint textPaint = textview.getPaint();
	    			textPaint.setAntiAlias(true);
	    			textview.setPaintFlags(textview.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	    }
	}
	
	/**
	 * Reads 1 KB chunks until end of stream. An IOException stops the loop and returns the bytes
	 * read so far. The stream is left open.
	 */
	public static byte[] readAllBytes(InputStream inputStream)
	{
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		byte buffer[] = new byte[1024];
		int length;
		try {
			while((length = inputStream.read(buffer)) != -1)
			{
				content.write(buffer, 0, length);
			}
		} catch (IOException e) {
		}
		return content.toByteArray();
	}
	
	/**
	 * Rewrites the text as a plain String when underline is off, which also removes any existing
	 * spans.
	 */
	private final void applyUnderlineIfNeeded(TextView text)
	{
		String str = text.getText().toString();
		if(this.underlineText)
		{
			text.setTextKeepState(underlineText(str));
		}
		else
		{
			text.setTextKeepState(str);
		}
	}
	
	/**
	 * The weak drawable cache is not cleared. Its entries lapse as their states are collected.
	 */
	public static void clearCaches()
	{
		textCache.clear();
		if(bitmapCache != null)
			bitmapCache.evictAll();
	}
	
	/**
	 * Reads the static defaults as they stand at creation, which are the configured values set by
	 * the static block.
	 */
	public WidgetStyle()
	{
		this.backgroundColor = 0;

		this.marginLeft = 0;

		this.marginTop = 0;

		this.marginRight = 0;

		this.gradientStartColor = 0;

		this.gradientEndColor = 0;

		this.backgroundImage = null;
		
		this.typeface = defaultTypeface;

		this.fontStyle = defaultFontStyle;

		this.textSize = defaultTextSize;

		this.textColor = defaultTextColor;

		this.borderColor = 0;

		this.borderWidth = 0;

		this.cornerRadius = 0;

		this.overlayColor = 0xFF000000;

		this.underlineText = underlineByDefault;
	}
	
	/**
	 * Copies only the assigned fields. The gradient and border arrays, pattern, corner shape,
	 * heights and disabled flag keep their initial values, and the TextShadow object is shared.
	 */
	public WidgetStyle(WidgetStyle styleData)
	{
		this.backgroundColor = styleData.backgroundColor;

		this.marginLeft = styleData.marginLeft;

		this.marginTop = styleData.marginTop;

		this.marginRight = styleData.marginRight;

		this.gradientStartColor = styleData.gradientStartColor;

		this.gradientEndColor = styleData.gradientEndColor;

		this.backgroundImage = styleData.backgroundImage;
		
		this.typeface = styleData.typeface;

		this.fontStyle = styleData.fontStyle;

		this.textSize = styleData.textSize;

		this.textColor = styleData.textColor;

		this.borderColor = styleData.borderColor;

		this.borderWidth = styleData.borderWidth;

		this.cornerRadius = styleData.cornerRadius;

		this.overlayColor = styleData.overlayColor;

		this.underlineText = styleData.underlineText;
		
		this.roundedCorners = styleData.roundedCorners;
		
		this.gradientType = styleData.gradientType;
		
		this.shadow = styleData.shadow;
	}

	public final boolean isUnderlineText()
	{
		return underlineText;
	}

	public final void setTypeface(Typeface typeface)
	{
		this.typeface = typeface;
	}

	public final void setFontStyle(int fontStyle)
	{
		this.fontStyle = fontStyle;
	}

	public final void setTextColor(int textColor)
	{
		this.textColor = textColor;
	}
	
	public final int getFontStyle() {
		return fontStyle;
	}

	public final Typeface getTypeface() {
		return typeface;
	}

	public final float getTextSize() {
		return textSize;
	}
	public final int getTextColor() {
		return textColor;
	}

	public final void setBackgroundColor(int backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}
	
	public final int getBackgroundColor() {
		return backgroundColor;
	}

	public final void setGradient(String gradientId, int gradientOrientation, int[] gradientColors, float[] gradientOffsets)
	{
		// gradientId is not stored.
		this.gradientOrientation = gradientOrientation;
		this.gradientColors = gradientColors;
		this.gradientOffsets = gradientOffsets;
	}

	public final void setGradientStartColor(int gradientStartColor)
	{
		this.gradientStartColor = gradientStartColor;
	}
	
	public final int getGradientStartColor() {
		return gradientStartColor;
	}

	public final void setGradientEndColor(int gradientEndColor)
	{
		this.gradientEndColor = gradientEndColor;
	}

	public final void setBackgroundImage(String backgroundImage)
	{
		this.backgroundImage = backgroundImage;
	}
	
	public final String getBackgroundImage() {
		return backgroundImage;
	}

	public final void setBackgroundPattern(String backgroundPattern)
	{
		// Interned so that == comparisons against string literals in the builders can match.
		this.backgroundPattern = backgroundPattern == null ? null : backgroundPattern.intern();
	}

	public final int getMarginTop() {
		return marginTop;
	}

	public final int getMarginRight() {
		return marginRight;
	}

	public final int getMarginLeft() {
		return marginLeft;
	}

	public final void setMarginTop(int marginTop)
	{
		this.marginTop = marginTop;
	}

	public final void setMarginRight(int marginRight)
	{
		this.marginRight = marginRight;
	}

	public final void setMarginLeft(int marginLeft)
	{
		this.marginLeft = marginLeft;
	}

	public final void setBorderGradient(String gradientId, int gradientOrientation, int[] gradientColors, float[] gradientOffsets)
	{
		this.borderOrientation = gradientOrientation;
		this.borderColors = gradientColors;
		this.borderOffsets = gradientOffsets;
	}

	public final void setBorderWidth(int borderWidth)
	{
		// Takes dp and stores pixels, so getBorderWidth returns pixels.
		this.borderWidth = dpToPx(borderWidth);
	}
	
	public final int getBorderWidth() {
		return borderWidth;
	}

	public final void setBorderColor(int borderColor)
	{
		this.borderColor = borderColor;
	}
	
	public final int getBorderColor() {
		return borderColor;
	}

	/**
	 * plain sets the radius to 0, cr sets it to 0 and enables roundedCorners, rc forces 6 dp, and
	 * custom and none take the given radius. Any other shape leaves the radius unchanged, and
	 * roundedCorners is never reset here.
	 */
	private void applyCornerShape(String cornerShape, int cornerRadius)
	{
		if(cornerShape == "plain")
		{
			this.cornerRadius = 0;
		}
		else if(cornerShape == "cr")
		{
			this.roundedCorners = true;
			this.cornerRadius = 0;
		}
		else if(cornerShape == "rc")
		{
			cornerRadius = dpToPx(6);
			this.cornerRadius = cornerRadius; 
		}
		else if(cornerShape == "custom" || cornerShape == "none")
		{
			this.cornerRadius = cornerRadius; 
		}
	}
	
	public final void setCornerShape(String cornerShape)
	{
		// The stored radius is already in pixels and is passed on without converting it again.
		this.cornerShape = cornerShape.intern();
		applyCornerShape(this.cornerShape, this.cornerRadius);
	}

	public final void setCornerRadius(int cornerRadius)
	{
		// Only the custom and none shapes keep this value. Under plain or cr the radius becomes 0,
		// and under rc it becomes 6 dp.
		cornerRadius = dpToPx(cornerRadius);
		applyCornerShape(this.cornerShape, cornerRadius);
	}
	
	public final int getCornerRadius() {
		return cornerRadius;
	}

	public final void setOverlayAlpha(int overlayAlpha)
	{
		// Turns a percentage into an alpha byte. For example, 50 gives 50 * 255 / 100 = 127, so
		// overlayColor becomes 0x7F000000.
		overlayAlpha = overlayAlpha * 255 / 100;
		this.overlayColor = ((overlayAlpha << 24));
	}

	public final void setTextScale(float textScale)
	{
		// The scale is a percentage of the global default, not of the current size. For example,
		// 150 with a default of 14 gives 21.
		this.textSize = WidgetStyle.defaultTextSize * textScale / 100;
	}

	public final void setGradientType(String gradientType)
	{
		this.gradientType = gradientType == null ? null : gradientType.intern();
	}

	/**
	 * Any view that is not a TextView is left untouched.
	 */
	public static void applyDefaultTextStyle(View view)
	{
		if (view instanceof TextView)
		{
			TextView text = (TextView) view;
		    /* Applying default font, textsize to text views & buttons */
			text.setTypeface(WidgetStyle.defaultTypeface, WidgetStyle.defaultFontStyle);
			text.setTextSize(WidgetStyle.defaultTextSize);
			text.setTextColor(defaultTextColor);
			text.setTextKeepState(text.getText().toString());
		}
	}
	
	public final Drawable getStyledBackground(boolean alwaysGradient)
	{
		if(this.disabled)
		{
			return null;
		}
		Drawable background = this.createBackgroundDrawable();
		// The cast holds because, without an image, createBackgroundDrawable always builds a
		// PaddedDrawable or throws. An image drawable is returned as loaded.
		if(this.backgroundImage == null)
			((PaddedDrawable)background).setPaddingEnabled(true);
		return background;
	}
	
	public final Drawable createBackgroundDrawable()
	{
		Drawable background = null;
		if(this.disabled)
		{
			return null;
		}
		if (this.backgroundImage != null)
		{
			background = WidgetStyle.loadDrawable(this.backgroundImage);
			if (background != null)
			{
				// Mutating keeps later changes to this background from reaching other drawables
				// built from the same cached state.
				background = background.mutate();
			}
		}
		else
		{
			// "two" selects a two-colour gradient (vg at angle 180, or vs), ms_gradient with
			// linear selects the multi-stop gradient, and anything else gives a solid colour.
			if (this.backgroundPattern == "two")
			{
				if (this.gradientType == "vg")
				{
					background = new PaddedDrawable(180, new int[]{this.gradientStartColor, this.gradientEndColor}, null);
				}
				else if (this.gradientType == "vs")
				{
					background = new PaddedDrawable(this.gradientStartColor, this.gradientEndColor);
				}
				else
				{
					// Pattern two with any other gradient type, null included, throws LuaError
					// code 100.
					throw new LuaError("Improper BackgroundPattern is set. Current Value = " + this.gradientType, 100);
				}
			}
			else if (this.backgroundPattern == "ms_gradient" && this.gradientType == "linear")
			{
				background = new PaddedDrawable(this.gradientOrientation, this.gradientColors, this.gradientOffsets);
			}
			else
			// no gradient
			{
			    background = new PaddedDrawable(this.backgroundColor);
			}
			((PaddedDrawable)background).setCornerRadius(this.cornerRadius);
			if(this.roundedCorners)
				((PaddedDrawable)background).applyRoundedCorners();
			// Unlike createFillDrawable, the border is drawn on this same drawable. Gradient
			// border colours take precedence over the plain border colour.
			if (this.borderWidth > 0)
			{
				if (this.borderColors == null)
				{
					((PaddedDrawable)background).setBorder(this.borderWidth, this.borderColor);
				}
				else
				{
					((PaddedDrawable)background).setGradientBorder(this.borderWidth,  this.borderOrientation, this.borderColors, this.borderOffsets);
				}
			}
		}
		return background;
	}
	
	/**
	 * Makes the same fill choice as createBackgroundDrawable but adds no border or rounded
	 * corners. buildDrawable uses it as the inner layer.
	 */
	public final Drawable createFillDrawable()
	{
		if(this.disabled)
		{
			return null;
		}
		Drawable background = null;
		if (this.backgroundImage != null)
		{
			background = WidgetStyle.loadDrawable(this.backgroundImage);
			if (background != null)
			{
				background.mutate();
			}
		}
		else
		{
			if (this.backgroundPattern == "two")
			{
				if (this.gradientType == "vg")
				{
					background = new PaddedDrawable(180, new int[]{this.gradientStartColor, this.gradientEndColor}, null);
				}
				else if (this.gradientType == "vs")
				{
					background = new PaddedDrawable(this.gradientStartColor, this.gradientEndColor);
				}
				else
				{
					throw new LuaError("Improper BackgroundPattern is set. Current Value = " + this.gradientType, 100);
				}
			}
			else if (this.backgroundPattern == "ms_gradient" && this.gradientType == "linear")
			{
				background = new PaddedDrawable(this.gradientOrientation, this.gradientColors, this.gradientOffsets);
			}
			else
			// no gradient
			{
				background = new PaddedDrawable(this.backgroundColor);
			}
			((PaddedDrawable)background).setCornerRadius(this.cornerRadius);
		}
		return background;
	}
	
	/**
	 * Returns null for any pattern other than linear ms_gradient or "one".
	 */
	public final ShaderProvider createGradientSpec()
	{
		ShaderProvider provider = null;
	    if (this.backgroundPattern == "ms_gradient" && this.gradientType == "linear")
	    {
	    	provider = ShaderProvider.angled(this.gradientOrientation, this.gradientColors, this.gradientOffsets);
	    }
	    else if(this.backgroundPattern == "one")
	    {
	    	provider = ShaderProvider.solid(this.backgroundColor);
	    }
		return provider;
	}
	
	/**
	 * A colour-0 drawable carrying only the border stroke and corner shape. It is null when the
	 * border width is 0.
	 */
	public final Drawable createBorderDrawable()
	{
		if(this.disabled)
		{
			return null;
		}
		Drawable background = null;
		if (this.borderWidth > 0)
		{
			background = new PaddedDrawable(0);
			((PaddedDrawable)background).setCornerRadius(this.cornerRadius);
			if(this.roundedCorners)
				((PaddedDrawable)background).applyRoundedCorners();
			if (this.borderColors == null)
			{
				((PaddedDrawable)background).setBorder(this.borderWidth, this.borderColor);
			}
			else
			{
				((PaddedDrawable)background).setGradientBorder(this.borderWidth,  this.borderOrientation, this.borderColors, this.borderOffsets);
			}
		}
		return background;
	}
	
	public final boolean isRemoteImage()
	{
		// The prefix check is case-sensitive, so an upper-case scheme is not treated as remote.
		return (this.backgroundImage != null && (this.backgroundImage.startsWith("http://") || this.backgroundImage.startsWith("https://")));
	}
	
	public final boolean isRoundedCorners() {
		return roundedCorners;
	}
	
	public final boolean isDisabled()
	{
		return this.disabled;
	}
	
	public final void disable()
	{
		this.disabled = true;
	}
	
	public final CharSequence formatText(String text) {
		return underlineText ? underlineText(text) : text;
	}

	/**
	 * Sets the text colour but no shadow, while applyFullStyle sets the shadow and leaves the
	 * colour alone.
	 */
	public final void applyColorStyle(TextView tv)
	{
		tv.setTypeface(this.typeface, this.fontStyle);
		tv.setTextSize(this.textSize);
		tv.setTextColor(this.textColor);
		this.applyUnderlineIfNeeded(tv);
		enableAntiAlias(tv);
	}

	public final void applyFullStyle(TextView tv)
	{
		tv.setTypeface(this.typeface, this.fontStyle);
		tv.setTextSize(this.textSize);
		this.applyUnderlineIfNeeded(tv);
		this.applyShadow(tv);
		enableAntiAlias(tv);
	}
	
	public final void applyShadow(TextView tv)
	{
		if(shadow != null)
			shadow.applyShadow(tv);
	}
	
	public final void enableUnderline(boolean enable)
	{
		this.underlineText = enable;
	}
	
	public final void applyStyleOptional(TextView tv, boolean enableUnderline)
	{
		tv.setTypeface(this.typeface, this.fontStyle);
		tv.setTextSize(this.textSize);
		// When enableUnderline is false the text is left as is, spans included.
		if(enableUnderline)
			this.applyUnderlineIfNeeded(tv);
		this.applyShadow(tv);
		enableAntiAlias(tv);
	}
	
	public final int getMinHeight() {
		return minHeight;
	}
	
	public final int getMaxHeight() {
		return maxHeight;
	}
	
	/**
	 * Stored as given, without dp conversion.
	 */
	public final void setMinHeight(int height)
	{
		this.minHeight = height;
	}
	
	public final void setMaxHeight(int height)
	{
		this.maxHeight = height;
	}

	// The following setters only convert the value; the result is not stored.
	public final void reserveRadiusDp(int dp)
	{
		dpToPx(dp);
	}

	public final void reserveWidthDp(int dp)
	{
		dpToPx(dp);
	}

	public final void reserveHeightDp(int dp)
	{
		dpToPx(dp);
	}

	public final void reserveLineDp(int dp)
	{
		dpToPx(dp);
	}

	public final void reserveInsetDp(int dp)
	{
		dpToPx(dp);
	}

	public final void reserveSpacingDp(int dp)
	{
		dpToPx(dp);
	}

	public final void reserveOffsetDp(int dp)
	{
		dpToPx(dp);
	}

	public final void reserveStrokeDp(int dp)
	{
		dpToPx(dp);
	}
}
