/*
 * Abstract platform bridge that declares operations for context, content resolver, entry listing,
 * parameter encoding and validation, bitmaps and property maps. A lazily created static instance,
 * whose concrete subclass depends on the device API level, serves every caller.
 */
package app.animation;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public abstract class ContentBridge
{
	private static ContentBridge instance;
	
	public abstract void setContext(Context appContext);
	
	public abstract ArrayList listEntries(String filterBase);
	
	public abstract String encodeParams(Hashtable params);
	
	public abstract boolean validateParams(Hashtable params);
	
	public abstract Bitmap loadBitmap(Uri uri);
	
	public abstract HashMap loadPropertyMap(String path);
	
	public abstract void setContentResolver(ContentResolver resolver);
	
	/**
	 * Returns the singleton instance, chosen by the platform version.
	 */
	public static ContentBridge getInstance()
	{
		if (instance == null) {
			int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
			// Build.VERSION.SDK holds the API level as a string. Level 5 (Eclair) and above get
			// ModernPlatformBridge, and lower levels get LegacyPlatformBridge.
			if (sdkVersion >= Build.VERSION_CODES.ECLAIR) {
				instance = new ModernPlatformBridge();
			} else {
				instance = new LegacyPlatformBridge();
			}
		}
		return instance;
	}
}
