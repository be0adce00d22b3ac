/*
 * Builds list views from the IndexMapper's rows, where each position is either a row item or a
 * section header. A row item's widget template is wrapped, bound to its values and given a
 * state-list background built from the subclass's skins; headers come from the subclass factory
 * methods. Every returned view gets a RowHolder tag, which ItemClickListener and
 * ItemAccessibilityDelegate read, and which caches drawables so recycled views can reuse them.
 * Widgets created for new views are tracked until clearViews cleans them up and releases the
 * cloned ones.
 */
package app.animation;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.GestureContainerWidget;
import com.solvavo.api.ui.ImageLoaderView;
import com.solvavo.api.ui.KonyImageView;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetStyle;
import com.solvavo.vm.LuaNil;

import java.util.ArrayList;

/**
 * Base list adapter for segment rows and section headers.
 *
 */
public abstract class WidgetListAdapter extends BaseAdapter {

	private static int instanceCount = 0;

	/**
	 * Only the size is used, as the view type count.
	 */
	private ArrayList viewTypes;
	private IndexMapper model;

	private ArrayList attachedWidgets = new ArrayList();

	protected SectionedList host;

	/**
	 * selectedItem is the row whose check icon shows the selected image in mode 1, and
	 * selectedView is the view currently highlighted; the click listener updates both.
	 */
	RowInfo selectedItem = null;
	View selectedView = null;

	/**
	 * One listener and one delegate serve every row and identify the row from each view's tag.
	 */
	private View.OnClickListener clickListener = new ItemClickListener(this);

	private AccessibilityDelegateCompat accessibilityDelegate = new ItemAccessibilityDelegate(this);

	public WidgetListAdapter(SectionedList host, ArrayList viewTypes) {
		this.host = host;
		// The mapper is captured once, so replacing host.indexMapper later is not seen here.
		this.model = host.indexMapper;
		this.viewTypes = viewTypes;
	}

	public final void resetSelection() {
		selectedItem = null;
		selectedView = null;
	}

	public final void clearViews() {
		ArrayList list = null;
		// Every tracked widget is cleaned up, and those with a cloned JS object are collected and
		// released in one call. When there are none, the list stays null and nothing is released.
		for (GestureContainerWidget widget : (ArrayList<GestureContainerWidget>)attachedWidgets) {
			widget.cleanup();
			if (widget.isJsObjectCloneCreated()) {
				if (list == null) {
					list = new ArrayList();
				}
				list.add(widget);
			}
		}
		if (list != null) {
			LuaValues.releaseWidgets(host, list);
		}
		attachedWidgets.clear();
	}

	@Override
	public int getCount() {
		return model.rows != null ? model.rows.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The view type is the row's keyIndex; BaseAdapter needs it in the range 0 to
		// getViewTypeCount() - 1.
		if (model.rows != null)
			return ((RowInfo)model.rows.get(position)).keyIndex;
		return -1;
	}

	@Override
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		Drawable baseSelected = null;
		Drawable baseFocused = null;
		Drawable baseUnselected = null;
		Drawable basePlain = null;
		RowInfo row = (RowInfo)model.rows.get(position);

		WidgetStyle skin = null;
		WidgetStyle skinSelected = null;
		WidgetStyle skinFocused = null;
		WidgetStyle skinPressed = null;
		WidgetStyle skinDisabled = null;

		RowHolder holder = null;
		if (!(row.item instanceof SectionItem)) { //Row item
			RowItem rowItem = (RowItem)row.item;
			RowStateHolder rowState = rowItem.rowState;
			if (rowState != null) {
				skin = rowState.skin;
			}

			RowInfo rowInfo = rowItem.row;
			Drawable skinBackground = null;
			// A new view builds its base drawables from the skins: the pressed skin gives
			// baseSelected and the selected skin gives baseFocused.
			if (convertView == null) {
				holder = new RowHolder(this);
				skinSelected = this.getSkinSelected();
				skinFocused = this.getSkinFocused();
				skinPressed = this.getSkinPressed();
				skinDisabled = this.getSkinDisabled();

				if (skin != null) {
					skinBackground = skin.createBackgroundDrawable();
				}

				if (skinPressed != null) {
					baseSelected = skinPressed.createBackgroundDrawable();
				}

				if (skinSelected != null) {
					baseFocused = skinSelected.createBackgroundDrawable();
				}

				// The focused skin takes precedence; the disabled skin is only used when there is
				// no focused skin.
				if (skinFocused != null) {
					baseUnselected = skinFocused.createBackgroundDrawable();
				} else if (skinDisabled != null) {
					baseUnselected = skinDisabled.createBackgroundDrawable();
				}

				// The selected state always shows a transparent background.
				basePlain = new ColorDrawable(Color.TRANSPARENT);

				GestureContainerWidget wrap = (GestureContainerWidget) rowItem.widget;
				// The template is created lazily and stored on the row item, so later views reuse
				// it.
				if(wrap == null) {
					wrap = host.createRowTemplate();
					rowItem.widget = wrap;
				}

				wrap = (GestureContainerWidget) wrap.wrapWidget(host);
				wrap.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, rowItem.extras);
				host.bindRowData(wrap, rowItem.values.map, rowItem.widget);

				convertView = wrap.getWidget();
				attachedWidgets.add(wrap);
				holder.widget = wrap;

				// Flex widgets are cloned when needed, and needsLayout decides whether a layout
				// request is posted at the end.
				if (wrap instanceof FlexWidget) {
					LuaValues.cloneIfNeeded(wrap, host);
					holder.needsLayout = LuaValues.checkNeedsClone(holder.widget);
				}
			} else {
				// A recycled view rebinds the holder's widget and reuses its base drawables; the
				// skin background is rebuilt only when the row's skin differs from the one cached.
				holder = (RowHolder)convertView.getTag();
				GestureContainerWidget view = holder.widget;
				view.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, rowItem.extras);
				host.bindRowData(view, rowItem.values.map, rowItem.widget);
				if (skin != null) {
					if (holder.skin != skin) {
						skinBackground = skin.createBackgroundDrawable();
					}
				}
				baseSelected = holder.selectedBackground;
				baseFocused = holder.focusedBackground;
				baseUnselected = holder.disabledBackground;
				basePlain = holder.plainBackground;
			}

			// Inside a section the position is reduced by sectionIndex + 1; for example position 7
			// in section 2 gives 7 - 3 = 4.
			int childIndex = rowInfo.flatIndex != -1 ? position - (rowInfo.sectionIndex + 1) : position;

			StateListDrawable d;
			if (skin != null) {
				// The cached skin list is reused only when it was built for this same skin object;
				// otherwise a new one replaces it.
				if (holder.stateListSelected != null && holder.skin == skin) {
					d = holder.stateListSelected;
				} else {
					d = new StateListDrawable();
					d.addState(PullToRefreshRecyclerView.STATE_SELECTED_ARRAY, basePlain);
					d.addState(PullToRefreshRecyclerView.STATE_PRESSED_ARRAY, baseUnselected);
					d.addState(PullToRefreshRecyclerView.STATE_ENABLED_ARRAY, skinBackground);
					holder.stateListSelected = d;
				}
				convertView.setBackgroundDrawable(d);
			} else {
				// odd rows use the alternate background when one is set
				if (baseFocused != null && ((rowInfo.rowIndex % 2) != 0)) {
					// Each cached list is built once per holder and reused afterwards even if the
					// base drawables have changed. For example, rowIndex 3 uses the alternate list
					// and rowIndex 4 uses the plain one.
					if (holder.stateListFocused != null) {
						d = holder.stateListFocused;
					} else {
						d = new StateListDrawable();
						d.addState(PullToRefreshRecyclerView.STATE_SELECTED_ARRAY, basePlain);
						d.addState(PullToRefreshRecyclerView.STATE_PRESSED_ARRAY, baseUnselected);
						d.addState(PullToRefreshRecyclerView.STATE_ENABLED_ARRAY, baseFocused);
						holder.stateListFocused = d;
					}
					convertView.setBackgroundDrawable(d);
				} else {
					if (holder.stateListPlain != null) {
						d = holder.stateListPlain;
					} else {
						d = new StateListDrawable();
						d.addState(PullToRefreshRecyclerView.STATE_SELECTED_ARRAY, basePlain);
						d.addState(PullToRefreshRecyclerView.STATE_PRESSED_ARRAY, baseUnselected);
						d.addState(PullToRefreshRecyclerView.STATE_ENABLED_ARRAY, baseSelected);
						holder.stateListPlain = d;
					}
					convertView.setBackgroundDrawable(d);
				}
			}

			if (rowItem.rowState != null && !rowItem.rowState.enabled) {
				convertView.setEnabled(false);
			} else {
				convertView.setEnabled(true);
				convertView.setOnClickListener(clickListener);

				// selectable modes get a checkable accessibility delegate
				if (host.mode == 2
						|| host.mode == 1) {

					ViewCompat.setAccessibilityDelegate(convertView, accessibilityDelegate);
				}
			}

			if (rowItem.extras != null) {
				// The hidden flag is read from the row's accessibility extras.
				setAccessibilityHidden(convertView, rowItem.extras.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN));
			}

			if (host.highlightSelection) {
				int index = -1;
				// A selected (section, row) takes priority over the focused one; the matching
				// position shows baseUnselected and becomes selectedView.
				if ((host.selectedRow != -1) && (host.selectedSection != -1)) {
					index = model.mapIndex(host.selectedSection, host.selectedRow);
				} else if ((host.focusRow != -1) && (host.focusSection != -1)) {
					index = model.mapIndex(host.focusSection, host.focusRow);
				}
				if (index == position) {
					if (baseUnselected != null)
						convertView.setBackgroundDrawable(baseUnselected);
					selectedView = convertView;
				}
			}

			if (host.mode == 1 
					|| host.mode == 2) {
				// A state holder is created when it is missing or has no check icon, and stored
				// back on the row item.
				if(rowState==null || rowState.checkIcon==null) {
					rowState = host.createRowStateHolder(rowItem.values);
					rowItem.rowState = rowState;
				}
				ImageView menuItem = (ImageView)rowState.checkIcon;
				if (menuItem != null) {
					String imageUrl = (String)host.unselectedImage;
					if (row.selected) {
						imageUrl = (String)host.selectedImage;
						// In mode 1 a selected row becomes selectedItem, so the next click resets
						// its icon.
						if (host.mode == 1) {
							selectedItem = rowItem.row;
						}
					}
					if (menuItem instanceof com.solvavo.api.ui.KonyImageView) {
						((com.solvavo.api.ui.KonyImageView)menuItem).setImageUrl(imageUrl);
					} else if (menuItem instanceof com.solvavo.api.ui.ImageLoaderView) {
						((com.solvavo.api.ui.ImageLoaderView)menuItem).setUrl(imageUrl);
					}
				}
			}
			// The click listener restores this state list when the highlight moves away from the
			// view.
			holder.stateListItem = d;
			holder.sectionIndex = rowInfo.sectionIndex;
			holder.rowIndex = rowInfo.rowIndex;
			holder.itemIndex = childIndex;
			if((convertView instanceof FlexContainer) && holder.needsLayout) {
				convertView.post(new ListRowLayoutRequester(this, convertView));
			}
		} 
		else { // Section Item
			SectionItem sect = (SectionItem)row.item;
			if(convertView==null) {
				holder = new RowHolder(this);

				// Headers of type 0 are text views with no widget. Other headers come from
				// createRowView, whose tag must be the widget; it is tracked here before the tag
				// is replaced by the holder.
				if (sect.typeId == 0) {
					convertView = this.createItemView(sect);
				} else {
					convertView = this.createRowView(sect);
					
					GestureContainerWidget fc  = (GestureContainerWidget)(convertView.getTag());
					attachedWidgets.add(fc);
					holder.widget = fc;
				}

			} 
			else {
				holder = (RowHolder)convertView.getTag();
				if (sect.typeId == 0) {
					((TextView)convertView).setText(sect.id);
				} else {
					holder.widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, sect.data);
					host.bindRowData(holder.widget, sect.values.map, sect.widget);
				}
			}
			if(sect.data != null)
				setAccessibilityHidden(convertView, sect.data.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN));
			holder.sectionIndex = sect.header.sectionIndex;
			holder.rowIndex = sect.header.rowIndex;
		}

		// Header holders get null drawables and a null skin, because only the row branch sets
		// them.
		holder.focusedBackground = baseFocused;
		holder.selectedBackground = baseSelected;
		holder.plainBackground = basePlain;
		holder.disabledBackground = baseUnselected;
		holder.skin = skin;
		// The tag is set last and holds the holder that the click listener and the accessibility
		// delegate read.
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public int getViewTypeCount()
	{
		// There is always at least one view type, even when viewTypes is null or empty.
		int vt = 1;
		if (viewTypes != null) {
			vt = viewTypes.size();
			if (vt <= 0)
				vt = 1;
		}
		return vt;
	}

	protected abstract View createItemView(SectionItem sect);

	protected abstract View createRowView(SectionItem sect);

	protected abstract void onItemClicked(int section, int row, int itemIndex,
			boolean isClick);

	public abstract WidgetStyle getSkinSelected ();
	public abstract WidgetStyle getSkinFocused ();
	public abstract WidgetStyle getSkinPressed ();
	public abstract WidgetStyle getSkinDisabled ();


	private static void setAccessibilityHidden(View convertView, Object hidden) {
		// hidden must be LuaNil.nil or a Boolean. On API 16 and up, a hidden row is excluded
		// together with its children, while older versions only clear the content description.
		if((hidden != LuaNil.nil) && (Boolean)hidden){
			if(KonyMain.mSDKVersion >= 16) {
				convertView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				convertView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
			} else {
				convertView.setContentDescription("");
			}
		} else {
			if(KonyMain.mSDKVersion >= 16) {
				convertView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			}
		}
	}

}
