/*
 * An LRU cache whose capacity is counted in bytes. Bitmap values are weighed by their pixel
 * memory, and any other value is treated as a byte array weighed by its length.
 */
package com.solvavo.api.ui;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.solvavo.android.KonyMain;

final class BitmapLruCache extends LruCache {

	public BitmapLruCache(int maxSize) {
		super(maxSize);
	}
	
	@Override
	protected final int sizeOf(Object key, Object value) {
		if(value instanceof Bitmap)
		{
			Bitmap bmp = (Bitmap) value;
			// Uses the most precise size call the platform level offers, and falls back to row
			// bytes times height on the oldest levels.
			if(KonyMain.mSDKVersion >= 19)
				return bmp.getAllocationByteCount();
			if(KonyMain.mSDKVersion >= 12)
				return bmp.getByteCount();
			else
				return bmp.getRowBytes() * bmp.getHeight();
		}
		else
		{
			byte[] gif = (byte[])value;
			return gif.length;
		}
	}

	@Override
	protected final void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
	}
}
