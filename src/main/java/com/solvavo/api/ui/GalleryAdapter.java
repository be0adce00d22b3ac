package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * This class represents Gallery adapter for Gallery widget.
 **/
public final class GalleryAdapter extends BaseAdapter{
	private ImageGallery gallery;
	public GalleryAdapter(ImageGallery gallery){
		super();
		this.gallery=gallery;
	}
    
    /**
     *Returns the number of items in the Image strip.
     */

    @Override
    public final int getCount() {
        // The count follows the gallery's items list; refresh must be called after changes so the
        // widget stays in step.
        return gallery.items.size();
    }

    /**
     *Returns the item at specified position in Image strip.
     */
    @Override
    public final Object getItem(int position) {
        return gallery.items.elementAt(position);
    }

    /**
     *Returns the itemid.
     */
    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are removed.
        return position;
    }

    /**
     *Returns the view of the item at specified position.
     */
    @Override
    public final View getView(int position, View convertview, ViewGroup parent) {
        // convertView is ignored; each item builds and keeps one view of its own and returns it
        // every time.
        return ((GalleryItem)gallery.items.elementAt(position)).getView();
    }
}
