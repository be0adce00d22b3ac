/*
 * LRU cache of up to 50 entries; on a miss it maps an Integer key to the equal Double.
 */
package app.animation;

import android.support.v4.util.LruCache;

final class DoubleCache extends LruCache {
    DoubleCache(int maxSize) {
        super(50);
    }

    @Override
    protected final Object create(Object obj) {
        return new Double((double) ((Integer) obj).intValue());
    }
}
