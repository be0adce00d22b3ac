package app.animation;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

/**
 * ContentBridge for current platforms: assets through the context, content through the resolver.
 */
class ModernPlatformBridge extends ContentBridge
{
	Context context;
	ContentResolver resolver;

	@Override
	public void setContext(Context appContext)
	{
		context = appContext;
		// The context's resolver is only a default; one already given through setContentResolver
		// is kept.
		if (resolver == null && appContext != null) {
			resolver = appContext.getContentResolver();
		}
	}

	@Override
	public void setContentResolver(ContentResolver contentResolver)
	{
		// Replaces any resolver that setContext set. A null resolver makes loadBitmap return null.
		resolver = contentResolver;
	}

	/**
	 * The asset names under the folder filterBase ("" is the asset root); empty when unreadable.
	 */
	@Override
	public ArrayList listEntries(String filterBase)
	{
		ArrayList entries = new ArrayList();
		try {
			// Needs setContext first; a null context throws inside the try and leaves the list
			// empty.
			entries.addAll(Arrays.asList(context.getAssets().list(filterBase == null ? "" : filterBase)));
		} catch (Exception e) {
		}
		return entries;
	}

	/**
	 * name=value pairs, URL-encoded and joined with '&'.
	 */
	@Override
	public String encodeParams(Hashtable params)
	{
		StringBuilder sb = new StringBuilder();
		try {
			// Pairs follow Hashtable enumeration order, not insertion order. {a=1, b="x y"} gives
			// a=1&b=x+y or b=x+y&a=1.
			for (Enumeration keys = params.keys(); keys.hasMoreElements();) {
				Object key = keys.nextElement();
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(key.toString(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
		}
		return sb.toString();
	}

	/**
	 * Valid when every name and value is a string and no name is empty.
	 */
	@Override
	public boolean validateParams(Hashtable params)
	{
		if (params == null) {
			return false;
		}
		for (Enumeration keys = params.keys(); keys.hasMoreElements();) {
			Object key = keys.nextElement();
			// An empty table passes.
			if (!(key instanceof String) || ((String) key).length() == 0 || !(params.get(key) instanceof String)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public Bitmap loadBitmap(Uri uri)
	{
		// The stream is closed after decoding, and any failure returns null.
		try (InputStream stream = resolver.openInputStream(uri)) {
			return BitmapFactory.decodeStream(stream);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reads a properties file from the assets; null when it cannot be read.
	 */
	@Override
	public HashMap loadPropertyMap(String path)
	{
		try (InputStream stream = context.getAssets().open(path)) {
			Properties properties = new Properties();
			properties.load(stream);
			// Keys and values come out as the strings Properties read.
			return new HashMap(properties);
		} catch (Exception e) {
			return null;
		}
	}
}
