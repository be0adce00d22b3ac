/*
 * Serves the owner's items vector to the gallery: the count and items come straight from it and
 * the id is the position. Each view is the StripItem's own container, so the recycled view
 * argument goes unused, and list changes appear after notifyDataSetChanged.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public final class ImageStripAdapter extends BaseAdapter {
    private ImageStrip owner;

    public ImageStripAdapter(final ImageStrip owner_) {
       this.owner =  owner_;
    }

    @Override
    public final int getCount() {
        return owner.items.size();
    }

    @Override
    public final Object getItem(final int i) {
        return owner.items.elementAt(i);
    }

    @Override
    public final long getItemId(final int i) {
        return i;
    }

    @Override
    public final View getView(final int i, final View view,
                      final ViewGroup viewgroup) {
        final StripItem itm = (StripItem)owner.items.elementAt(i);
        View img = itm.getView();
        return img;
    }

}
