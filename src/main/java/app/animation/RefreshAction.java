package app.animation;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.GestureContainerWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetStyle;
import com.solvavo.api.ui.WidgetType;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Segment widget on a RecyclerView (PullToRefreshRecyclerView). Its data is a table of rows, each
 * a table from the id of a row template widget to that widget's value, or a table of sections,
 * each {header, rows}, where the header is a title or the data of the section header template.
 * Rows are copies of the row template; the model (WidgetTree) keeps the sections, the optional
 * pull header (leading item) and push footer (trailing item).
 */
public final class RefreshAction extends LuaWidget {
	/**
	 * applyProperty compares keys by identity against these literals, which are interned, so they
	 * must stay compile-time constants.
	 */
	public static final String ATTR_DATA = "data";
	public static final String ATTR_ROW_TEMPLATE = "rowTemplate";
	public static final String ATTR_SECTION_HEADER_TEMPLATE = "sectionHeaderTemplate";
	public static final String ATTR_WIDGET_DATA_MAP = "widgetDataMap";
	public static final String ATTR_ROW_SKIN = "skin";
	public static final String ATTR_SECTION_HEADER_SKIN = "sectionHeaderSkin";
	public static final String ATTR_SELECTION_MODE = "selectionBehavior";
	public static final String ATTR_ROW_ANIMATION = "rowAnimation";
	public static final String ATTR_ON_ROW_ANIMATION = "onRowAnimation";
	public static final String ATTR_ON_REORDER = "onRowReorder";
	public static final String ATTR_PULL_ENABLED = "pullToRefreshEnabled";
	public static final String ATTR_PUSH_ENABLED = "pushToRefreshEnabled";
	public static final String ATTR_PULL_TEXT = "pullToRefreshText";
	public static final String ATTR_RELEASE_TEXT = "releaseToRefreshText";
	public static final String ATTR_PUSH_TEXT = "pushToRefreshText";
	public static final String ATTR_RELEASE_PUSH_TEXT = "releaseToPushRefreshText";
	public static final String ATTR_SCROLL_ENABLED = "scrollingEnabled";
	public static final String ATTR_BOUNCES = "bounces";

	/** Table of the scroll and edge callbacks, keyed by the event names below. */
	public static final String EDGE_EVENTS = "scrollingEvents";
	public static final String FIRST_BEGIN_EVENT = "onPull";
	public static final String FIRST_END_EVENT = "onPullRelease";
	public static final String SECOND_BEGIN_EVENT = "onPush";
	public static final String SECOND_END_EVENT = "onPushRelease";
	public static final String SCROLL_START = "onScrollStart";
	public static final String SCROLLING = "onScrolling";
	public static final String SCROLL_END = "onScrollEnd";
	/** The row click callback, called with the widget, the section and the row. */
	public static final String ROW_SCROLL_EVENT = "onRowClick";
	public static final String SECTION_INDEX = "sectionIndex";
	public static final String ROW_INDEX = "rowIndex";

	/**
	 * Values for edgeState, which starts at NONE.
	 */
	public static final int NONE = 0;
	public static final int STATE_BEGIN = 1;
	public static final int STATE_END = 2;

	// view type keys of the model's index map
	private static final int TYPE_ROW = 1;
	/**
	 * A RowData carries its kind in rowHeight. indexMap keeps only the latest RowData built for
	 * each kind, overwritten on every build.
	 */
	private static final int TYPE_HEADER = 2;
	private static final int TYPE_TITLE = 3;
	private static final int TYPE_PULL = 4;
	private static final int TYPE_PUSH = 5;

	PullToRefreshRecyclerView listView;
	RecyclerView.LayoutManager mLayoutManager;
	SegmentAdapter adapter;
	DividerDecoration divider;
	WidgetTree model;
	/**
	 * The model was given this same Vector, so it is cleared and filled in place. Assigning a new
	 * Vector would detach it from the model.
	 */
	Vector sections = new Vector();
	Vector leadingItems;
	private Vector trailingItems;
	private SectionItemAnimator itemAnimator;
	int edgeState = NONE;
	/**
	 * Pull and push start off, while scrolling (third) and bounces (fourth) start on. This matches
	 * how applyProperty reads a null value for each.
	 */
	boolean firstEnabled;
	boolean secondEnabled;
	boolean thirdEnabled = true;
	boolean fourthEnabled = true;
	InputMethodManager inputManager;
	Object reorderCallback;
	Object scrollCallback;
	RowTransaction rowTransaction;
	private GestureContainerWidget rowTemplate;
	private GestureContainerWidget headerTemplate;

	public RefreshAction(LuaTable properties, long handle) {
		this.model = new WidgetTree(this.sections);
		this.scrollCallback = new SelectionCallback(this);
		this.copyFrom(properties);
	}

	/**
	 * Layout and platform properties are copied after the plain ones, so a key present in several
	 * tables keeps the last table's value.
	 */
	public RefreshAction(LuaTable properties, LuaTable layout, LuaTable platformProperties, long handle) {
		this(properties, handle);
		this.copyFrom(layout);
		this.copyFrom(platformProperties);
	}

	/**
	 * A null table is ignored. Each entry goes through setTable, so a restored widget applies it
	 * at once.
	 */
	private void copyFrom(LuaTable table) {
		if (table == null) {
			return;
		}
		Enumeration keys = table.map.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			this.setTable(key, table.map.get(key));
		}
	}

	@Override
	public final String getType() {
		return "kony.ui.SegmentedUI2";
	}

	/**
	 * Before the view exists values are only stored. Once the widget is restored, each change is
	 * applied as well.
	 */
	@Override
	public final void setTable(Object key, Object value) {
		super.setTable(key, value);
		if (this.widgetState == KONY_WIDGET_RESTORE) {
			this.postPropertyUpdate(key, value);
		}
	}

	/**
	 * The callback stored under key on the widget, or LuaNil.nil.
	 */
	static Object getEventHandler(RefreshAction segment, String key) {
		// Callers get LuaNil.nil instead of null for a missing handler.
		Object handler = segment.getTable(key);
		return handler != null ? handler : LuaNil.nil;
	}

	/**
	 * Merges the properties of src into dst.
	 */
	static void copyRowProps(RefreshAction segment, LuaTable dst, LuaTable src) {
		Enumeration keys = src.map.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			dst.setTable(key, src.map.get(key));
		}
	}

	/**
	 * Applies one row's data to a row widget and lays the list out again.
	 */
	static void updateWidgetRow(RefreshAction segment, GestureContainerWidget rowWidget, Hashtable rowData) {
		// With no holder, the data goes straight onto rowWidget.
		segment.applyRowData(null, rowData, rowWidget);
		if (segment.listView != null) {
			segment.listView.requestLayout();
		}
	}

	/**
	 * A change of a template widget property that can change the row size makes the rows bind
	 * again.
	 */
	static void handleWidgetProperty(RefreshAction segment, WidgetType widgetType, String property) {
		// Identity comparison, so property must be the interned constant. The reload is posted, so
		// rebinding runs after the current property change rather than inside it.
		if (segment.adapter != null && segment.widgetState == KONY_WIDGET_RESTORE
				&& (property == ATTR_WIDGET_ISVISIBLE || property == ATTR_WIDGET_HEIGHT || property == ATTR_WIDGET_WIDTH)) {
			segment.listView.post(new ReloadTask(segment));
		}
	}

	/**
	 * Marks the holder's view selected when its row is the model's selected row. A null row is
	 * looked up from the holder's position.
	 */
	static void applyRowState(RefreshAction segment, WidgetViewHolder holder, RowData row) {
		int position = holder.getAdapterPosition();
		if (row == null) {
			row = segment.model.itemAt(position);
		}
		if (row == null) {
			return;
		}
		int[] indices = segment.model.flatToPosition(position);
		// Only the row matching the model's anchor is selected. reloadData sets both anchors to
		// -1, so after a reload no row matches.
		holder.itemView.setSelected(indices != null && indices[0] == segment.model.anchorGroup
				&& indices[1] == segment.model.anchorIndex);
	}

	/**
	 * The view is built on first request, and again after cleanup has set the state to backup and
	 * dropped listView.
	 */
	@Override
	public final View getWidget() {
		if (this.widgetState != KONY_WIDGET_RESTORE || this.listView == null) {
			this.createView();
			this.widgetState = KONY_WIDGET_RESTORE;
			this.widgetView = this.listView;
		}
		return this.listView;
	}

	private void createView() {
		// These are applied while listView is still null, so applyProperty only sets fields and
		// model values and returns before its view part.
		String[] keys = {ATTR_ROW_TEMPLATE, ATTR_SECTION_HEADER_TEMPLATE, ATTR_ON_REORDER, ATTR_PULL_ENABLED, ATTR_PUSH_ENABLED,
				ATTR_SCROLL_ENABLED, ATTR_BOUNCES, ATTR_SELECTION_MODE, ATTR_ROW_SKIN, ATTR_SECTION_HEADER_SKIN};
		for (int i = 0; i < keys.length; ++i) {
			this.applyProperty(keys[i], this.getTable(keys[i]));
		}
		this.listView = new PullToRefreshRecyclerView(KonyMain.getActContext());
		// The widget is marked restored here so the row animation and text properties below reach
		// the new list view.
		this.widgetState = KONY_WIDGET_RESTORE;
		this.mLayoutManager = new CachedLinearLayoutManager(this.listView);
		this.listView.setLayoutManager(this.mLayoutManager);
		SelectionTracker tracker = new SelectionTracker(this);
		this.listView.setStateListener(tracker);
		// The touch helper is a decoration too: it goes first, so the list's own decoration (read
		// as a DividerDecoration) is the divider.
		new ItemTouchHelper(new SwipeMoveCallback(tracker)).attachToRecyclerView(this.listView);
		this.divider = new DividerDecoration(LinearLayoutManager.VERTICAL);
		this.listView.addItemDecoration(this.divider);
		this.listView.init(new SegmentActionHandler(this));
		this.listView.setRefreshListener(new ScrollEventDispatcher(this));
		this.listView.setHeaderProvider(new ViewProvider(this));
		this.listView.setOnTouchListener(new SegmentDragTouchListener(this));
		this.itemAnimator = new SectionItemAnimator(this, this.listView, this.model);
		this.itemAnimator.setCallback(this.nonNil(this.getTable(ATTR_ON_ROW_ANIMATION)));
		this.listView.setItemAnimator(this.itemAnimator);
		this.applyProperty(ATTR_ROW_ANIMATION, this.getTable(ATTR_ROW_ANIMATION));
		String[] texts = {ATTR_PULL_TEXT, ATTR_RELEASE_TEXT, ATTR_PUSH_TEXT, ATTR_RELEASE_PUSH_TEXT};
		for (int i = 0; i < texts.length; ++i) {
			this.applyProperty(texts[i], this.getTable(texts[i]));
		}
		this.adapter = new SegmentAdapter(this, this.model, this);
		// The model is filled before setAdapter so the first layout sees the rows. reloadData also
		// needs listView for the pull and push ends.
		this.reloadData();
		this.listView.setAdapter(this.adapter);
		this.listView.applyLayoutParams();
	}

	/**
	 * The script nil value is turned into null so the checks below treat it as absent.
	 */
	private Object nonNil(Object value) {
		return value == LuaNil.nil ? null : value;
	}

	@Override
	protected final void applyProperty(Object key, Object value) {
		// Interning lets the == checks below match the constant literals. A key built at runtime
		// would otherwise match none of them.
		String property = ((String) key).intern();
		value = this.nonNil(value);
		if (property == ATTR_ROW_TEMPLATE) {
			this.rowTemplate = (GestureContainerWidget) value;
		} else if (property == ATTR_SECTION_HEADER_TEMPLATE) {
			this.headerTemplate = (GestureContainerWidget) value;
		} else if (property == ATTR_ON_REORDER) {
			this.reorderCallback = value;
		} else if (property == ATTR_PULL_ENABLED) {
			// A missing value means off for pull and push but on for scrolling and bounces. Any
			// other value must be a Boolean.
			this.firstEnabled = value != null && ((Boolean) value).booleanValue();
		} else if (property == ATTR_PUSH_ENABLED) {
			this.secondEnabled = value != null && ((Boolean) value).booleanValue();
		} else if (property == ATTR_SCROLL_ENABLED) {
			this.thirdEnabled = value == null || ((Boolean) value).booleanValue();
		} else if (property == ATTR_BOUNCES) {
			this.fourthEnabled = value == null || ((Boolean) value).booleanValue();
		} else if (property == ATTR_SELECTION_MODE) {
			// Numbers arrive as Double, so 2.0 gives mode 2. A missing value gives 0.
			this.model.baseOffset = value != null ? ((Double) value).intValue() : 0;
		} else if (property == ATTR_ROW_SKIN) {
			this.model.firstWidget = (WidgetStyle) value;
		} else if (property == ATTR_SECTION_HEADER_SKIN) {
			this.model.headerSkin = (WidgetStyle) value;
		} else if (property == ATTR_ROW_ANIMATION) {
			this.model.animationConfig = (LuaTable) value;
			this.rowTransaction = value != null && this.itemAnimator != null ? new RowTransaction(this.itemAnimator) : null;
		}
		// Everything after this only runs once the list view exists.
		if (this.widgetState != KONY_WIDGET_RESTORE || this.listView == null) {
			return;
		}
		if (property == ATTR_DATA) {
			// Data is applied on the list's message queue. A removed value is passed on as nil,
			// which empties the list.
			this.listView.post(new SetDataTask(this, value != null ? value : LuaNil.nil));
		} else if (property == ATTR_ON_ROW_ANIMATION) {
			this.itemAnimator.setCallback(value);
		} else if (property == ATTR_PULL_TEXT) {
			this.listView.setPullText((String) value);
		} else if (property == ATTR_RELEASE_TEXT) {
			this.listView.setReleaseText((String) value);
		} else if (property == ATTR_PUSH_TEXT) {
			this.listView.setPushText((String) value);
		} else if (property == ATTR_RELEASE_PUSH_TEXT) {
			this.listView.setReleaseFooterText((String) value);
		} else if (property == ATTR_PULL_ENABLED || property == ATTR_PUSH_ENABLED) {
			// Turning pull or push on or off rebuilds the model so the leading or trailing item is
			// added or removed.
			this.reloadData();
		} else if (property != ATTR_ROW_TEMPLATE && property != ATTR_SECTION_HEADER_TEMPLATE
				&& property != ATTR_WIDGET_DATA_MAP) {
			super.applyProperty(property, value);
		}
	}

	/**
	 * Replaces the rows with the given data (null empties the list) and shows them.
	 */
	public final void setData(LuaTable data, LuaTable animation) {
		// super.setTable skips this class's setTable, so no SetDataTask is posted and the data is
		// reloaded just once, here.
		super.setTable(ATTR_DATA, data != null ? data : LuaNil.nil);
		if (this.widgetState == KONY_WIDGET_RESTORE && this.adapter != null) {
			this.reloadData();
		}
	}

	/**
	 * Rebuilds the model from the data property and refreshes the list.
	 */
	final void reloadData() {
		// The anchors go to -1, so no row is selected. hasGroupHeaders is set again only if
		// createSection builds a header.
		this.sections.clear();
		this.model.anchorGroup = -1;
		this.model.anchorIndex = -1;
		this.model.hasGroupHeaders = false;
		Object data = this.getTable(ATTR_DATA);
		// Data that is not a table, such as nil, leaves no sections and the list shows only the
		// enabled ends.
		if (data instanceof LuaTable) {
			Vector list = ((LuaTable) data).list;
			if (isSectionList(list)) {
				for (int i = 0; i < list.size(); ++i) {
					this.sections.add(this.createSection((LuaTable) list.get(i)));
				}
			} else {
				// Flat data becomes a single section without a header.
				Section section = new Section();
				section.rows = new Vector();
				for (int i = 0; i < list.size(); ++i) {
					section.rows.add(new RowRef(this.createRow((LuaTable) list.get(i), 1)));
				}
				this.sections.add(section);
			}
		}
		this.updateEnds();
		this.model.updateCachedCount();
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sectioned data is a list of {header, rows} tables whose second element is a table.
	 */
	static boolean isSectionList(Vector list) {
		// The first element decides for the whole list. For example, {{"A", {r1, r2}}} is
		// sectioned, while {{lbl = "x"}} and an empty list are flat.
		if (list.size() == 0 || !(list.get(0) instanceof LuaTable)) {
			return false;
		}
		Vector first = ((LuaTable) list.get(0)).list;
		return first.size() == 2 && first.get(1) instanceof LuaTable;
	}

	private Section createSection(LuaTable sectionData) {
		// A header that is neither a String nor a table gives the section no header row.
		Object header = sectionData.list.get(0);
		Section section = new Section();
		if (header instanceof String || header instanceof LuaTable) {
			RowData headerRow = new RowData();
			headerRow.bound = true;
			headerRow.rowData = header;
			// A table header without a header template falls back to an empty title.
			if (header instanceof LuaTable && this.headerTemplate != null) {
				headerRow.widget = this.headerTemplate;
				headerRow.rowHeight = TYPE_HEADER;
			} else {
				headerRow.rowData = header instanceof String ? header : "";
				headerRow.rowHeight = TYPE_TITLE;
			}
			this.model.indexMap.put(Integer.valueOf(headerRow.rowHeight), headerRow);
			section.header = headerRow;
			this.model.hasGroupHeaders = true;
		}
		section.rows = new Vector();
		Vector rows = ((LuaTable) sectionData.list.get(1)).list;
		for (int i = 0; i < rows.size(); ++i) {
			section.rows.add(new RowRef(this.createRow((LuaTable) rows.get(i), 1)));
		}
		return section;
	}

	/**
	 * A data row on the row template; rowType 0 marks a row added after the first load, which
	 * gets the show animation.
	 */
	private RowData createRow(LuaTable data, int rowType) {
		RowData row = new RowData();
		row.widget = this.rowTemplate;
		row.rowData = data;
		row.rowType = rowType;
		row.rowHeight = TYPE_ROW;
		// The accessibility config is kept as rowProps, which getRowProperty reads for the row's
		// label.
		Object props = data.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
		row.rowProps = props instanceof LuaTable ? (LuaTable) props : null;
		// A WidgetStyle under the row's "skin" key gives that row its own skin.
		WidgetStyle skin = this.getRowSkin(data);
		if (skin != null) {
			row.style = new RowAppearance();
			row.style.skin = skin;
			row.style.visible = true;
		}
		this.model.indexMap.put(Integer.valueOf(TYPE_ROW), row);
		return row;
	}

	/**
	 * The pull header and push footer are the model's leading and trailing items while enabled.
	 */
	private void updateEnds() {
		// The ends are rebuilt on every reload, and listView must be non-null here.
		this.leadingItems = null;
		this.trailingItems = null;
		this.listView.positionOffset = 0;
		if (this.firstEnabled) {
			RowData pull = new RowData();
			pull.selected = true;
			pull.rowHeight = TYPE_PULL;
			this.model.indexMap.put(Integer.valueOf(TYPE_PULL), pull);
			this.leadingItems = new Vector();
			this.leadingItems.add(pull);
			this.listView.showHeader();
		}
		if (this.secondEnabled) {
			RowData push = new RowData();
			push.focused = true;
			push.rowHeight = TYPE_PUSH;
			this.model.indexMap.put(Integer.valueOf(TYPE_PUSH), push);
			this.trailingItems = new Vector();
			this.trailingItems.add(push);
			this.listView.showFooter();
		}
		this.model.setPrefixWidgets(this.leadingItems);
		this.model.setSuffixWidgets(this.trailingItems);
	}

	private Section sectionAt(int sectionIndex) {
		// With no sections, one empty section is made so adds work on an empty list. Any other
		// index past the end still throws from Vector.get.
		if (this.sections.size() == 0) {
			Section section = new Section();
			section.rows = new Vector();
			this.sections.add(section);
		}
		return (Section) this.sections.get(sectionIndex);
	}

	/**
	 * Appends rows to the last section.
	 */
	public final void addAll(LuaTable rows) {
		// For example, 3 sections gives index 2. No sections gives 0, which sectionAt creates.
		int sectionIndex = Math.max(this.sections.size() - 1, 0);
		Section section = this.sectionAt(sectionIndex);
		for (int i = 0; i < rows.list.size(); ++i) {
			// The row count is read again each time, so each new row goes after the one added
			// before it.
			this.addDataAt((LuaTable) rows.list.get(i), section.rows.size(), sectionIndex, null);
		}
	}

	/**
	 * Inserts a row at rowIndex of a section; the animation table ({definition, config,
	 * callbacks}) is played as the row appears.
	 */
	public final void addDataAt(LuaTable data, int rowIndex, int sectionIndex, LuaTable animation) {
		Section section = this.sectionAt(sectionIndex);
		RowData row = this.createRow(data, 0);
		row.showAnimation = animation;
		// rowIndex may equal the row count to append. A larger value throws from Vector.add.
		section.rows.add(rowIndex, new RowRef(row));
		// The count is updated before the notify so the adapter sees the new size.
		this.model.updateCachedCount();
		if (this.adapter != null) {
			this.adapter.notifyInserted(sectionIndex, rowIndex, 1);
		}
	}

	/**
	 * Removes a row; the animation table is played on the row before it goes.
	 */
	public final void removeAt(int rowIndex, int sectionIndex, LuaTable animation) {
		Section section = this.sectionAt(sectionIndex);
		// An out-of-range row is ignored without error.
		if (rowIndex < 0 || rowIndex >= section.rows.size()) {
			return;
		}
		// The flat position is taken while the row is still in the model. Once the row is removed
		// it would point at the next row.
		int position = this.model.childFlatIndex(sectionIndex, rowIndex);
		if (this.adapter != null && animation != null) {
			RecyclerView.ViewHolder holder = this.listView.findViewHolderForAdapterPosition(position);
			// Only a row that is currently on screen gets the animation table. Rows off screen are
			// removed without it.
			if (holder != null) {
				((WidgetViewHolder) holder).rowData = animation;
			}
		}
		section.rows.remove(rowIndex);
		this.model.updateCachedCount();
		if (this.adapter != null) {
			this.adapter.notifyRemoved(position, 1);
		}
	}

	/**
	 * Replaces the data of one row and binds it again.
	 */
	public final void setDataAt(LuaTable data, int rowIndex, int sectionIndex) {
		Section section = this.sectionAt(sectionIndex);
		RowData row = ((RowRef) section.rows.get(rowIndex)).row;
		row.rowData = data;
		if (this.adapter != null) {
			// The rebind is posted to the list's queue, not run during this call.
			this.listView.post(new NotifyItemChangedTask(this, this.model.childFlatIndex(sectionIndex, rowIndex)));
		}
	}

	/**
	 * Scrolls so that a row is the first one shown.
	 */
	public final void scrollToRow(int rowIndex, int sectionIndex) {
		if (this.listView != null) {
			// An offset of 0 puts the row at the top edge.
			this.listView.post(new ScrollToPositionTask(this, new int[] {this.model.childFlatIndex(sectionIndex, rowIndex)}, 0));
		}
	}

	/**
	 * Sets the row data on the row copy of the holder, or on the given widget when there is none.
	 */
	final void applyRowData(WidgetViewHolder holder, Hashtable rowData, GestureContainerWidget template) {
		GestureContainerWidget row = holder != null && holder.widgetHolder != null ? holder.widgetHolder : template;
		applyToRow(row, rowData, this.getTable(ATTR_WIDGET_DATA_MAP));
	}

	/**
	 * Sets each widget of a row named in the row data: a table value sets its properties, any
	 * other value the widget's default property. Keys go through the widget data map (widget id
	 * to data key) when one is given.
	 */
	static void applyToRow(GestureContainerWidget row, Hashtable rowData, Object dataMap) {
		Enumeration keys = rowData.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object id = key;
			// The data map goes from widget id to data key, so it is searched in reverse for the
			// key. For example, {lblName = "name"} with row data {name = "x"} sets lblName. If
			// several ids map to the key, the last one found wins.
			if (dataMap instanceof LuaTable) {
				Enumeration ids = ((LuaTable) dataMap).map.keys();
				while (ids.hasMoreElements()) {
					Object widgetId = ids.nextElement();
					if (key.equals(((LuaTable) dataMap).map.get(widgetId))) {
						id = widgetId;
					}
				}
			}
			// Keys that name no widget in the row are skipped.
			LuaWidget child = findChild(row, id);
			if (child == null) {
				continue;
			}
			Object value = rowData.get(key);
			if (value instanceof LuaTable) {
				Enumeration properties = ((LuaTable) value).map.keys();
				while (properties.hasMoreElements()) {
					Object property = properties.nextElement();
					child.setTable(property, ((LuaTable) value).map.get(property));
				}
			} else {
				// A value that is not a table sets the widget's default property.
				child.setTable(child.getWidgetDefaultProperty(), value);
			}
		}
	}

	/**
	 * Depth-first search in child order. The first widget whose id matches is returned.
	 */
	private static LuaWidget findChild(GestureContainerWidget parent, Object id) {
		for (int i = 0; i < parent.children.size(); ++i) {
			LuaWidget child = (LuaWidget) parent.children.get(i);
			if (id.equals(child.getID())) {
				return child;
			}
			if (child instanceof GestureContainerWidget) {
				LuaWidget found = findChild((GestureContainerWidget) child, id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The view of a title section header: its text in the section header skin.
	 */
	final View buildRowView(RowData row) {
		TextView view = new TextView(KonyMain.getActContext());
		// A header value that is not a String shows empty text.
		view.setText(row.rowData instanceof String ? (String) row.rowData : "");
		if (this.model.headerSkin != null) {
			this.model.headerSkin.applyColorStyle(view);
		}
		return view;
	}

	/**
	 * A row template copy shown outside the list (the sticky header) belongs to this widget.
	 */
	final void prepareTemplate(GestureContainerWidget rowWidget) {
		rowWidget.setParent(this);
	}

	final WidgetStyle getRowSkin(LuaTable rowData) {
		Object skin = rowData.getTable(ATTR_ROW_SKIN);
		return skin instanceof WidgetStyle ? (WidgetStyle) skin : null;
	}

	/**
	 * The accessibility label of a row, else its text.
	 */
	final String getRowProperty(LuaTable rowProps, String text) {
		if (rowProps != null) {
			Object label = rowProps.getTable("a11yLabel");
			if (label instanceof String) {
				return (String) label;
			}
		}
		return text;
	}

	/**
	 * Only the view side is dropped. Sections and the model stay, and the backup state makes the
	 * next getWidget build a new view.
	 */
	@Override
	public final void cleanup() {
		super.cleanup();
		if (this.listView != null) {
			this.listView.reset();
		}
		this.listView = null;
		this.adapter = null;
		this.widgetView = null;
		this.widgetState = KONY_WIDGET_BACKUP;
	}
}
