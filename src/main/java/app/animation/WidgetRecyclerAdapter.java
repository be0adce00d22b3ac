/*
 * Feeds a WidgetTree's flattened rows to a RecyclerView. onCreateViewHolder looks up a row by view
 * type and builds its view, and onBindViewHolder binds that row's data, background, click handling
 * and accessibility by flat position. Subclasses supply the default and fallback views, the text
 * view for plain bound rows, the widget data binding, content descriptions and the selection
 * callback. Holders cache drawables and selectors between binds so that a repeated style is
 * reused, and wrapped row widgets are kept so clearWidgets and stopAnimations can reach them.
 * Section and row notifications become flat positions through the data source, with a full refresh
 * when no position is found.
 */
package app.animation;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.GestureContainerWidget;
import com.solvavo.api.ui.ImageLoaderView;
import com.solvavo.api.ui.KonyImageView;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetStyle;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Base RecyclerView adapter for row based widgets. Holders are created in {@link #createHolder(ViewGroup, int)} and bound in
 * {@link #bindItemView(WidgetViewHolder, int)}; derived classes supply the default views and the row data binding. It also provides
 * {@link #notifyInserted(int, int, int)} and {@link #notifyChanged(int, int, int)} methods with section and row indices
 * that get converted to a composite item index, and {@link #notifyRemoved(int, int)} with an item index, to notify the listeners for the data set changes.
 */
public abstract class WidgetRecyclerAdapter extends RecyclerView.Adapter{

	/**
	 * Filled only by the wrapping branch of createHolder; clearWidgets cleans up and empties it,
	 * and stopAnimations walks it.
	 */
	private ArrayList attachedWidgets = new ArrayList();
	/**
	 * A single delegate and a single click listener serve every bound row; both find their row
	 * through the holder stored as the view tag in bindItemView.
	 */
	private AccessibilityDelegateCompat accessibilityDelegate = new CheckableAccessibilityDelegate(this);
	private Drawable transparentDrawable;
	private StateListDrawable primaryBackground;
	private StateListDrawable secondaryBackground;
	/**
	 * Read directly by the click listener and the accessibility delegate as well as by this class.
	 */
	WidgetTree dataSource;
	/**
	 * Row whose background was last switched to the pressed drawable while pendingFlag is set; the
	 * click listener restores its currentSelector before moving the highlight, and bindItemView
	 * sets it for the anchor row.
	 */
	WidgetViewHolder lastSelectedHolder = null;
	private View.OnClickListener clickListener = new RecyclerRowClickListener(this);

	private LuaWidget widget;

	public WidgetRecyclerAdapter(WidgetTree source, LuaWidget widget){
		dataSource = source;
		this.widget = widget;
		// Must exist before the two init calls, which add it as the selected-state layer.
		transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
		initPrimaryBackground();
		initSecondaryBackground();
	}

	/**
	 * Returns the row's new expanded value; the click listener calls it only when baseOffset is 1
	 * or 2. With baseOffset 1, tapping an unexpanded row collapses the previously selected row,
	 * resets that row's image from style.title and refreshes its position, then expands this row,
	 * while tapping an already expanded row leaves it expanded. In other modes the flag simply
	 * flips, e.g. true becomes false.
	 */
	final boolean toggleSelection(WidgetViewHolder holder){

		RowData rowData = null;
		try{
			//Get the adapter position of the current holder layout.
			int adapterPosition = holder.getAdapterPosition();
			//Retrieve the holder data source
			rowData = dataSource.itemAt(adapterPosition);
			// A position with no row reports false, so the click listener passes expanded = false
			// on.
			if(rowData == null) return false;
			//In this mode only one row may be expanded at a time
			if(dataSource.baseOffset == 1) {
				//If the row is not expanded yet, collapse the previous selected row and expand the current holder row
				if (!rowData.expanded) {
					if (dataSource.selectedItem != null) {
						dataSource.selectedItem.expanded = false;
						// The previous row's style.view is cast to ImageView, and style.title is
						// given as the image URL for either of the two image view types.
						ImageView iv = (ImageView) dataSource.selectedItem.style.view;
						if (iv instanceof KonyImageView) {
							((KonyImageView) iv).setImageUrl(dataSource.selectedItem.style.title);
						} else if (iv instanceof ImageLoaderView) {
							((ImageLoaderView) iv).setUrl(dataSource.selectedItem.style.title);
						}
						int position = dataSource.flatIndexOf(dataSource.selectedItem);
						// flatIndexOf gives -1 when it finds no position, and then no refresh is
						// requested.
						if(position != -1) notifyItemChanged(position);
					}
					rowData.expanded = true;
				}
				// Set even when the row was already expanded, so that the next tap on another row
				// collapses this one.
				dataSource.selectedItem = rowData;
			}else{
				rowData.expanded = !rowData.expanded;
			}
		}catch(IllegalStateException e){
		}
		return rowData.expanded;
	}

	/**
	 * fifthWidget takes precedence over fourthWidget; returns null when neither is set.
	 */
	private Drawable getDefaultDrawable(){

		Drawable item = null;
		if(dataSource.fifthWidget != null){
			item = dataSource.fifthWidget.createBackgroundDrawable();
		}
		else if(dataSource.fourthWidget  != null){
			item = dataSource.fourthWidget.createBackgroundDrawable();
		}
		return item;
	}

	/**
	 * Used for bound rows without a widget; bindItemView later casts the returned view to TextView
	 * and sets its text.
	 */
	protected abstract View createWidgetView(RowData data);

	/**
	 * Creates a view holder for the row of the given view type.
	 */
	public WidgetViewHolder createHolder(ViewGroup parent, int viewType){

		// viewType comes from getItemViewType, so it serves as the key for this lookup.
		RowData data = dataSource.itemByKey(viewType);
		GestureContainerWidget widget2 = null;

		if(data.widget != null){
			// A row widget whose table has the controller-name entry and has no tag is tagged with
			// the adapter's widget; an existing tag is left in place.
			if(data.widget.getTable("_konyControllerName") != LuaNil.nil && data.widget.getTag() == null){
				data.widget.setTag(this.widget);
			}
		}

		View view = null;
		// Selected rows get the widget's view or createDefaultView, focused rows get the widget's
		// view or createFallbackView, and bound rows without a widget get createWidgetView. Every
		// other row, including bound rows that have a widget, gets a wrapped copy that is added to
		// attachedWidgets. Only that last case leaves widget2 non-null for the holder.
		if(data.selected){
			view = data.widget == null ? createDefaultView() : data.widget.getWidget();
		}else if(data.focused){
			view = data.widget == null ? createFallbackView() : data.widget.getWidget();
		}else if(data.bound && data.widget == null){
			view = createWidgetView(data);
		}else{
			if(data.selected || data.focused){
				widget2 = data.widget;
			}else{
				GestureContainerWidget childWidget = data.widget;
				// The copy is made against the adapter's own widget, and flex results are cloned
				// when LuaValues decides it is needed.
				widget2 = (GestureContainerWidget)childWidget.wrapWidget(this.widget);
				if(widget2 instanceof FlexWidget) {
					LuaValues.cloneIfNeeded(widget2, this.widget);
				}
			}
			view = widget2.getWidget();
			attachedWidgets.add(widget2);
		}
		WidgetViewHolder vHolder = new WidgetViewHolder(this, view, widget2);
		if(widget2 instanceof FlexWidget){
			// Recorded so bindItemView posts a RequestLayoutRunnable for this holder's flex
			// container.
			vHolder.needsLayout = LuaValues.checkNeedsClone(vHolder.widgetHolder);
			if(vHolder.needsLayout)
				LuaValues.cloneIfNeeded(widget2, this.widget);
		}
		return vHolder;
	}

	/**
	 * Called by the click listener with the section and row from flatToPosition and the expanded
	 * value, which is false unless baseOffset is 1 or 2.
	 */
	protected abstract void onRowSelected(int section, int index, boolean bool);

	protected abstract void bindWidgetData(WidgetViewHolder holder, Hashtable map, GestureContainerWidget widget2);

	/**
	 * Called by the RecyclerView.Adapter to bind the row at the given position to the holder's views and to
	 * set up the row backgrounds, click handling and accessibility.
	 * @param holder
	 * @param index
	 */
	public void bindItemView(WidgetViewHolder holder, int index) {

		View itemView = holder.itemView;
		RowData itemData = dataSource.itemAt(index);
		RowAppearance appearance = null;

		// A position with no row sets nothing, not even the view tag.
		if(itemData == null || itemView == null) return;
		if(itemData.selected || itemData.focused ){
			/*
			 * Nothing is bound for these rows.
			 */
		}else if(itemData.bound){

			if(itemData.widget == null){
				// In this case the view came from createWidgetView and rowData holds the row's
				// string.
				TextView view = (TextView)itemView;
				String data = (String)itemData.rowData;
				view.setText(data);
				view.setContentDescription(getContentDescription(itemData.rowProps, data));
			}else{
				// The accessibility config is put on the holder's widget before the data is bound.
				holder.widgetHolder.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, itemData.rowProps);
				bindWidgetData(holder, ((LuaTable)itemData.rowData).map, itemData.widget);
			}

			// A row that has properties is made focusable; a row without them keeps the
			// focusability it already had.
			if( itemData.rowProps != null){
				itemView.setFocusable(true);
			}

			// Background lookup order: first the fill of the row's skin, cached per holder and
			// reused while the same skin returns; then the cached drawable if it came from
			// firstWidget; then a cached default when neither source exists; otherwise a fresh
			// drawable from firstWidget or a new PaddedDrawable. For example, binding two rows
			// with skin S into one holder creates the fill only once.
			Drawable dd = null;
			appearance = itemData.style;
			WidgetStyle src = appearance != null ? appearance.skin : null;
			if(src != null){
				if(src == holder.cachedSource){
					dd = holder.cachedDrawable;
				}else{
					dd = src.createFillDrawable();
					holder.cachedDrawable = dd;
					holder.cachedSource = src;
				}
			}else if(holder.cachedDrawable != null && holder.cachedSource == dataSource.firstWidget){
				dd = holder.cachedDrawable;
			}else if(holder.cachedDrawable != null && (holder.cachedSource == null) && (dataSource.firstWidget == null)){
				dd = holder.cachedDrawable;
			}else{
				PaddedDrawable border = null;
				if(dataSource.firstWidget != null){
					Drawable styled = dataSource.firstWidget.getStyledBackground(true);
					// A styled background that is not a PaddedDrawable yields null, and that null
					// is cached, so the next bind fails the cache checks and rebuilds.
					border = styled instanceof PaddedDrawable ? (PaddedDrawable)styled : null;
					holder.cachedDrawable = border;
					holder.cachedSource = dataSource.firstWidget;
					dd = border;
				}else {
					// Built with angle 180 and two colors at offsets 0 and 1; a null cachedSource
					// marks it as the default for the cache check above.
					border = new PaddedDrawable(
							180 ,
							new int[] {0xFF0000FF,  Color.WHITE},
							new float[] {0.0f, 1.0f});
					holder.cachedSource = null;
					holder.cachedDrawable = border;
					dd = holder.cachedDrawable;
				}
			}
			itemView.setBackgroundDrawable(dd);
		}else{
			// Rows that are not bound, selected or focused get their widget data and a state-list
			// background with selected, pressed and enabled layers.
			RowAppearance rowAppearance = itemData.style;
			holder.widgetHolder.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, itemData.rowProps);
			bindWidgetData(holder, ((LuaTable)itemData.rowData).map, itemData.widget);
			WidgetStyle style = itemData.style != null ? itemData.style.skin : null;
			Drawable currentPressed = null;
			Drawable currentEnabled = null;
			Drawable currentDisabled = null;
			Drawable currentAlternate = null;

			// When style equals the holder's cachedSource, currentEnabled stays null and the saved
			// normalSelector is reused below.
			if(style != null && style != holder.cachedSource){
				currentEnabled = style.createBackgroundDrawable();
			}
			// Disabled and alternate drawables are rebuilt whenever their widget exists or no
			// selector is cached, and the cached selector is dropped so that the new one replaces
			// it.
			if(dataSource.secondWidget != null || holder.disabledSelector == null){
				currentDisabled = dataSource.secondWidget != null ? dataSource.secondWidget.createBackgroundDrawable() : null;
				holder.disabledSelector = null;
			}
			if(dataSource.thirdWidget != null || holder.alternateSelector == null){
				currentAlternate = dataSource.thirdWidget != null ? dataSource.thirdWidget.createBackgroundDrawable() : null;
				holder.alternateSelector = null;
			}
			// Same precedence as getDefaultDrawable: fifthWidget first, then fourthWidget,
			// otherwise no pressed layer.
			if(dataSource.fifthWidget != null){
				currentPressed = dataSource.fifthWidget != null ? dataSource.fifthWidget.createBackgroundDrawable() : null;
			}else if(dataSource.fourthWidget != null){
				currentPressed = dataSource.fourthWidget != null ? dataSource.fourthWidget.createBackgroundDrawable() : null;
			}
			ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
			StateListDrawable selector;
			if(style != null){
				// A new selector is built when there is a fresh enabled drawable or no cached
				// source; otherwise normalSelector is reused.
				if((currentEnabled != null) || holder.cachedSource == null){
					selector = new StateListDrawable();
					selector.addState(PullToRefreshRecyclerView.STATE_SELECTED_ARRAY, colorDrawable);
					selector.addState(PullToRefreshRecyclerView.STATE_PRESSED_ARRAY, currentPressed);
					selector.addState(PullToRefreshRecyclerView.STATE_ENABLED_ARRAY, currentEnabled);
					holder.normalSelector = selector;
				}else{
					selector = holder.normalSelector;
				}
			}else{
				// With thirdWidget set and a known position, odd rows within their section use the
				// alternate selector: flat {2, 3} gives row 3 and 3 % 2 = 1, so it alternates,
				// while row 4 does not.
				int rowType = 0;
				int[] flat = null;
				if(dataSource.thirdWidget != null && (flat = dataSource.flatToPosition(index)) != null){
					int row = flat[1];
					rowType = row % 2 != 0 ? 1 : 0;
				}
				if(rowType != 0){
					if(holder.alternateSelector != null){
						selector = holder.alternateSelector;
					}else{
						selector = new StateListDrawable();
						selector.addState(PullToRefreshRecyclerView.STATE_SELECTED_ARRAY, colorDrawable);
						selector.addState(PullToRefreshRecyclerView.STATE_PRESSED_ARRAY, currentPressed);
						selector.addState(PullToRefreshRecyclerView.STATE_ENABLED_ARRAY, currentAlternate);
						holder.alternateSelector = selector;
					}
				}else if(currentDisabled != null || holder.disabledSelector == null){
					selector = new StateListDrawable();
					selector.addState(PullToRefreshRecyclerView.STATE_SELECTED_ARRAY, colorDrawable);
					selector.addState(PullToRefreshRecyclerView.STATE_PRESSED_ARRAY, currentPressed);
					selector.addState(PullToRefreshRecyclerView.STATE_ENABLED_ARRAY, currentDisabled);
					holder.disabledSelector = selector;
				}else {
					selector = holder.disabledSelector;
				}
			}
			// Kept so the click listener can put this row's background back when the pending
			// highlight moves to another row.
			holder.currentSelector = selector;
			itemView.setBackgroundDrawable(selector);
			int type = dataSource.baseOffset;
			// Rows whose style has visible set to false are disabled, and this bind gives them no
			// listener or delegate.
			if(rowAppearance != null && !rowAppearance.visible){
				itemView.setEnabled(false);
			}else{
				itemView.setEnabled(true);
				itemView.setOnClickListener(clickListener);
				// The checkable delegate is attached only in the two modes in which a click
				// toggles expansion.
				if(type == 2 || type == 1){
					ViewCompat.setAccessibilityDelegate(itemView, accessibilityDelegate);
				}
			}
			// While pendingFlag is set, the row at anchorGroup and anchorIndex gets the pressed
			// drawable and becomes lastSelectedHolder, so a rebind keeps the highlight; -1 in
			// either anchor field turns this off.
			if(dataSource.pendingFlag && dataSource.anchorGroup != -1 && dataSource.anchorIndex != -1 &&
					dataSource.childFlatIndex(dataSource.anchorGroup, dataSource.anchorIndex) == index){
				Drawable dd = getDefaultDrawable();
				if(dd != null){
					itemView.setBackgroundDrawable(dd);
				}
				lastSelectedHolder = holder;
			}
		}
		// Stored for every row that reaches this point, whichever branch bound it.
		itemData.itemView = itemView;
		if(itemView instanceof FlexContainer){
			if(holder.needsLayout){
				// Posted so that the layout request runs after the current pass, and only for
				// holders flagged in createHolder.
				itemView.post(new RequestLayoutRunnable(this, itemView));
			}
		}
		// Lets the click listener and the accessibility delegate map the view back to its holder
		// and adapter position.
		itemView.setTag(holder);
		if(itemData.rowProps != null) {
			Object hValue = itemData.rowProps.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
			// A hidden row is excluded together with its descendants from API 16 on, and earlier
			// versions get an empty content description. A row that is not hidden is set back to
			// important, which undoes a hide left by an earlier bind of a reused view.
			if (hValue != LuaNil.nil && (Boolean)hValue == true) {
				if(KonyMain.mSDKVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN){
					itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
					itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
				}else{
					itemView.setContentDescription("");
				}
			} else if(KonyMain.mSDKVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			}
		}
	}

	/**
	 * Used only for bound rows without a widget, with their properties and text.
	 */
	protected abstract String getContentDescription(Object rowProps, String data);

	@Override
	public int getItemCount(){
		// The count is recomputed through updateCachedCount on every call.
		return dataSource.updateCachedCount();
	}

	@Override
	public int getItemViewType(int position){
		// An empty source gives -1; otherwise the row's itemType, which createHolder then uses as
		// the key for itemByKey.
		return dataSource.updateCachedCount() == 0 ? -1 : dataSource.itemType(position);
	}

	/**
	 * Converts section and record into a flat index and notifies one inserted item there, or
	 * refreshes everything when the index is -1. IllegalStateException, which RecyclerView throws
	 * when notified during layout or scrolling, is caught, so the notification is dropped.
	 */
	protected final void notifyInserted(int section, int record, int num){
		try{
			int index = dataSource.childFlatIndex(section, record);
			if(index != -1){
				this.notifyItemRangeInserted(index, 1);
			}else{
				notifyDataSetChanged();
			}
		}catch(IllegalStateException e){
		}
	}

	/**
	 * Same conversion and fallback as notifyInserted, for one changed item.
	 */
	protected final void notifyChanged(int section, int record, int num){
		try{
			int index = dataSource.childFlatIndex(section, record);
			if(index != -1){
				this.notifyItemRangeChanged(index, 1);
			}else{
				notifyDataSetChanged();
			}
		}catch(IllegalStateException e){
		}
	}

	/**
	 * Takes a flat position directly and removes num items from it; -1 falls back to a full
	 * refresh.
	 */
	protected final void notifyRemoved(int flatPosition, int num){
		try {
			if (flatPosition != -1) {
				this.notifyItemRangeRemoved(flatPosition, num);
			} else {
				notifyDataSetChanged();
			}
		}catch(IllegalStateException e){
		}
	}

	/**
	 * Selected layer transparent, pressed layer the default drawable, enabled layer the background
	 * of secondWidget, which may be null.
	 */
	public final void initPrimaryBackground(){
		Drawable second = dataSource.secondWidget != null ? dataSource.secondWidget.createBackgroundDrawable() : null;
		Drawable three = getDefaultDrawable();
		primaryBackground = new StateListDrawable();
		primaryBackground.addState(PullToRefreshRecyclerView.STATE_SELECTED_ARRAY, transparentDrawable);
		primaryBackground.addState(PullToRefreshRecyclerView.STATE_PRESSED_ARRAY, three);
		primaryBackground.addState(PullToRefreshRecyclerView.STATE_ENABLED_ARRAY, second);
	}

	/**
	 * Same layering as initPrimaryBackground, with thirdWidget as the enabled layer.
	 */
	public final void initSecondaryBackground(){
		Drawable third = dataSource.thirdWidget != null ? dataSource.thirdWidget.createBackgroundDrawable() : null;
		Drawable three = getDefaultDrawable();
		secondaryBackground = new StateListDrawable();
		secondaryBackground.addState(PullToRefreshRecyclerView.STATE_SELECTED_ARRAY, transparentDrawable);
		secondaryBackground.addState(PullToRefreshRecyclerView.STATE_PRESSED_ARRAY, three);
		secondaryBackground.addState(PullToRefreshRecyclerView.STATE_ENABLED_ARRAY, third);
	}

	/**
	 * Cleans up every tracked widget, releases the ones with a clone in a single batch, then
	 * clears the list.
	 */
	public final void clearWidgets() {
		GestureContainerWidget widget;
		ArrayList obj = null;
		for(int i = 0 ; i < attachedWidgets.size() ; i++){
			widget = (GestureContainerWidget)attachedWidgets.get(i);
			widget.cleanup();
			if(widget.isJsObjectCloneCreated()){
				if(obj == null) obj = new ArrayList();
				obj.add(widget);
			}
		}
		if(obj != null) LuaValues.releaseWidgets(this.widget, obj);
		attachedWidgets.clear();
		try{
			// The whole set is refreshed from whatever dataSource holds at this point.
			notifyDataSetChanged();
		}catch(IllegalStateException e){
		}
	}

	public final void stopAnimations() {

		GestureContainerWidget widget;
		for(int i = 0 ; i < attachedWidgets.size() ; ++i){
			widget = (GestureContainerWidget)attachedWidgets.get(i);
			// Each tracked widget's animations are cleaned with the flag true.
			widget.cleanAnimations(true);
		}
	}

	protected abstract View createDefaultView();

	protected abstract View createFallbackView();

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		// The cast holds because onCreateViewHolder always returns createHolder's
		// WidgetViewHolder.
		bindItemView((WidgetViewHolder)holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		return createHolder(parent, viewType);
	}

	/**
	 * Both flat positions are turned into tree positions and the nodes are swapped before the
	 * notification, so rebinding sees the new order; nothing happens when either position has no
	 * mapping.
	 */
	public final void moveItem(int fromPosition, int toPosition) {
		try {
			int[] from = dataSource.flatToPosition(fromPosition);
			int[] to = dataSource.flatToPosition(toPosition);
			if (from != null && to != null) {
				dataSource.swapNodes(from, to);
				notifyItemMoved(fromPosition, toPosition);
			}
		}catch(IllegalStateException e){
		}
	}
}
