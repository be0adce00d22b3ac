/*
 * Pools list views that went off screen, keyed by the adapter's item view type, and hands them
 * back last-in first-out. setAdapter must run before either pool method, because both read the
 * adapter and the view type count. clear drops every pooled view and rereads the type count.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.Adapter;

import java.util.ArrayList;
import java.util.HashMap;

class ViewRecycler
{
	private HashMap scrapByType = new HashMap();
	private ArrayList singleTypeScrap; 
	private int viewTypeCount;
	private Adapter adapter;
	
	private ViewRecycler(ListBase owner) {
	}
	
	ViewRecycler(ListBase owner, byte unused) {
		this(owner);
	}
	
	public final View getScrapView(int pos)
	{
		ArrayList scrap;
		// With one view type, the list created on the first add is kept in singleTypeScrap, so
		// later calls skip the adapter lookup and the map.
		if(this.viewTypeCount == 1 && singleTypeScrap != null)
			scrap = singleTypeScrap;
		else
		{
			int viewType = adapter.getItemViewType(pos);
			scrap = (ArrayList)scrapByType.get(viewType);
		}
		if(scrap != null)
		{
			int size = scrap.size();
			if(size != 0)
			{
				size--;
				// Taking from the end means the ArrayList never shifts elements.
				return (View)scrap.remove(size);
			}
		}
		// Also null when this view type has never been pooled.
		return null;
	}
	
	public final void addScrapView(int pos, View view)
	{
		ArrayList scrap;
		if(this.viewTypeCount == 1 && singleTypeScrap != null)
			scrap = singleTypeScrap;
		else
		{
			int viewType = adapter.getItemViewType(pos);
			scrap = (ArrayList)scrapByType.get(viewType);
			if(scrap == null)
			{
				scrap = new ArrayList();
				scrapByType.put(viewType, scrap);
				if(this.viewTypeCount == 1)
					singleTypeScrap = scrap;
			}
		}
		scrap.add(view);
	}
	
	public final void clear()
	{
		scrapByType.clear();
		viewTypeCount = adapter.getViewTypeCount();
		singleTypeScrap = null;
	}
	
	public final void setAdapter(Adapter adapter)
	{
		this.adapter = adapter;
		clear();
		viewTypeCount = adapter.getViewTypeCount();
	}
}
