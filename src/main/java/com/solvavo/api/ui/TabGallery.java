/*
 * Gallery that pages one tab per swipe and decides when to take touches from its children.
 * onInterceptTouchEvent claims a gesture once horizontal travel passes the pager's touchSlop.
 * onScroll records the direction in the pager and notes whether the scroll already changed the
 * page, in which case the next onFling does nothing. The scroll and fling handlers write
 * pager.scrollDirection, which TabItemSelectedListener later reports.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.Gallery;

final class TabGallery
	extends Gallery {
	private TabPager pager;
	private boolean intercepting;
	private float downX;
	private boolean skipNextFling = false;

	TabGallery(TabPager tabPager, Context context) {
		super(context);
		pager = tabPager;
		
	}
	
	public final boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
		if (motionevent != null && motionevent1 != null) {		
			if (!skipNextFling) {
				// Negative means the finger moved right, e.g. down at 100 and up at 300 gives
				// -200, so the previous page is selected; velocity is ignored.
				int l = (int)(motionevent.getX() - motionevent1.getX());
				if (l < 0) {
					int i = pager.selectedIndex - 1;
					if (i  >= 0) {
						pager.scrollDirection = TabPager.SCROLL_RIGHT;
						pager.gallery.setSelection(i, true);
					}
				} else {
					int k = pager.selectedIndex + 1;
					if (k < pager.adapter.getCount()) {
						pager.scrollDirection = TabPager.SCROLL_LEFT;
						pager.gallery.setSelection(k, true);
					}
	
				}				
			} else {
				skipNextFling = false;
			}
		}
		// The fling is consumed even when no page change happens.
		return true;
	}

	public final boolean onInterceptTouchEvent(MotionEvent motionevent) {
		boolean flag = true;
		int i = motionevent.getAction();
		// Action 2 is a move; once intercepting, further moves are taken without rechecking
		// distance.
		if (i == 2 && intercepting) {
			flag = true;
		} else {
			float f = motionevent.getX();
			switch(i) {
				default:
					break;
	
				case 2: // '\002'
					int j = (int)Math.abs(f - downX);
					// E.g. touchSlop 16, down at 50, move to 70: 20 > 16 starts intercepting and
					// stops the parent from taking the drag.
					if (j > pager.touchSlop) {
						intercepting = true;
						if (getParent() != null)
							getParent().requestDisallowInterceptTouchEvent(true);
					}
					break;
	
				case 0: // '\0'
					downX = f;
					skipNextFling = false;
					// The down event is also passed to the gallery so it sees the gesture start
					// even if a child handles the rest.
					super.onTouchEvent(motionevent);
					break;
	
				case 1: // '\001'
				case 3: // '\003'
					// Up (1) or cancel (3) ends the gesture, so the next one starts without
					// interception.
					intercepting = false;
					break;
			}				
			flag = intercepting;
		}
		return flag;		
	}
	
	public final boolean onScroll(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
		if (motionevent != null && motionevent1 != null) {
			if (motionevent.getX() - motionevent1.getX() < 0.0F) {
				pager.scrollDirection = TabPager.SCROLL_RIGHT;
			} else {
				pager.scrollDirection = TabPager.SCROLL_LEFT;
			}
			int i = pager.getChildCount2();
			super.onScroll(motionevent, motionevent1, f, f1);
			int j = pager.getChildCount2();
			// the scroll already changed the page, so the following fling must not page again
			if (i != j) {
				skipNextFling = true;
			}
		}		
		return true;
	}

	public final boolean onTouchEvent(MotionEvent motionevent) {
		if (motionevent.getAction() == 3 || motionevent.getAction() == 1)
			intercepting = false;		
		return super.onTouchEvent(motionevent);
	}	
}
