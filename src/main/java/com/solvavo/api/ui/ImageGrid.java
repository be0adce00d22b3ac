package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.Vector;

/**
 * Grid widget for displaying images in a grid layout.
 * This class extends GridView and provides custom functionality
 * for displaying and managing a grid of image thumbnails.
 */
public final class ImageGrid extends GridView implements GridWidget {
	/**
	 * List of grid items containing image URLs
	 */
	Vector items = new Vector();
	/**
	 * View click handler callback
	 */
	View.OnClickListener clickListener;
	/**
	 * Edge handling callback for first/last items
	 */
	StripEventListener edgeListener;
	
	/**
	 * Default width of grid items in pixels
	 */
	public static int itemWidth;
	/**
	 * Default height of grid items in pixels
	 */
	public static int itemHeight;
	/**
	 * Vertical spacing between grid items in pixels
	 */
	private static int verticalSpacing;
	/**
	 * Horizontal spacing between grid items in pixels
	 */
	public static int horizontalSpacing;
	/**
	 * Width of grid columns in pixels
	 */
	private static int columnWidth;
	/**
	 * State value representing "off" or unselected state
	 */
    public static int stateOff;
	/**
	 * State value representing "on" or selected state
	 */
    public static int stateOn;
	
	/**
	 * Background style for unselected items
	 */
	private WidgetStyle unselectedBg;
	/**
	 * Background style for selected items
	 */
	private WidgetStyle selectedBg;
	/**
	 * Currently selected item index
	 */
	int selectedIndex;
	/**
	 * Caption text passed to each new item
	 */
	String captionText;
	/**
	 * Image name passed to each new item
	 */
	String imageName;
	/**
	 * Callback for state changes
	 */
    StateSink stateListener;
    
    /**
	 * Handler for item click events
	 */
	private AdapterView.OnItemClickListener itemClickHandler;
	/**
	 * Handler for item selection events
	 */
	private AdapterView.OnItemSelectedListener itemSelectHandler;
	/**
	 * Layout parameters for the grid
	 */
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * Flag indicating if layout has been performed
	 */
	private boolean layoutDone;
	/**
	 * Drawable for selected items
	 */
	private Drawable selectedDrawable;
	/**
	 * Drawable for unselected items
	 */
    Drawable unselectedDrawable;
    /**
	 * Padding in pixels applied around the grid and each item, taken from the border width
	 */
    int width;
    /**
	 * Whether selecting the first item notifies the edge listener
	 */
    boolean firstEdge;
    /**
	 * Whether selecting the last item notifies the edge listener
	 */
    boolean lastEdge;
    
    /**
	 * Adapter providing data to the grid view
	 */
	ImageGridAdapter adapter;
    
    /**
	 * Creates a new ImageGrid with default configuration.
	 * Initializes grid columns, spacing, and event handlers.
	 */
    public ImageGrid(Context context) {
        super(context);
        this.unselectedBg = null;
        this.selectedBg = null;
        this.selectedIndex = -1;
        this.captionText = null;
        this.imageName = null;
        this.itemClickHandler = new ImageGridClickListener(this);
        this.itemSelectHandler = new ImageGridSelectListener(this);
        this.layoutDone = false;
        this.selectedDrawable = null;
        this.unselectedDrawable = null;
        this.width = 0;
        this.layoutParams = new LinearLayout.LayoutParams(-1, -2);
        // -1 lets the grid fit as many columns as the width allows; 17 centres the content.
        this.setNumColumns(-1);
        this.setGravity(17);
        this.setVerticalSpacing(verticalSpacing);
        this.setHorizontalSpacing(horizontalSpacing);
        this.setColumnWidth(columnWidth);
        this.adapter = new ImageGridAdapter(this, context);
        this.setAdapter(this.adapter);
        this.setOnItemClickListener(this.itemClickHandler);
        this.setOnItemSelectedListener(this.itemSelectHandler);
        this.setScrollContainer(false);
    }

    /**
	 * Applies the appropriate background drawable to an item based on selection state.
	 * 
	 * @param item The grid item
	 * @param state The state (0=selected, 1=unselected)
	 */
    private void applyBackground(GridItem item, int state) {
        // Items whose view has not been created yet are skipped, so styling before the first
        // getView does nothing.
        if(item != null && item.image != null) {
            if(state == 0) {
                item.image.setBackgroundDrawable(this.selectedDrawable);
            } else if(state == stateOff) {
                item.image.setBackgroundDrawable(this.unselectedDrawable);
            }
        }
    }

    /**
	 * Calculates padding for grid items based on border style.
	 * Uses the larger border width from selected/unselected styles.
	 * 
	 * @return Padding in pixels, or -1 if no background defined
	 */
    private int getPaddingPx() {
        // -1 means no style is set, so callers leave the padding alone; with both styles set the
        // wider border wins, e.g. 2 and 5 give 5.
        int padding = -1;
        if(this.unselectedBg != null && this.selectedBg != null) {
            padding = this.unselectedBg.getBorderWidth() > this.selectedBg.getBorderWidth()?this.unselectedBg.getBorderWidth():this.selectedBg.getBorderWidth();
        } else if(this.unselectedBg != null) {
            padding = this.unselectedBg.getBorderWidth();
        } else if(this.selectedBg != null) {
            padding = this.selectedBg.getBorderWidth();
        }

        return padding;
    }

    /**
     * Sets the first edge flag for this grid.
     * When true, the first item will trigger an edge reached callback.
     * 
     * @param enabled true to enable first edge detection, false to disable
     */
    public final void setFirstEdge(boolean enabled) {
        this.firstEdge = enabled;
    }

    /**
     * Sets the last edge flag for this grid.
     * When true, the last item will trigger an edge reached callback.
     * 
     * @param enabled true to enable last edge detection, false to disable
     */
    public final void setLastEdge(boolean enabled) {
        this.lastEdge = enabled;
    }

    /**
     * Sets the visibility directly through the superclass implementation.
     * 
     * @param visibility View.VISIBLE, View.INVISIBLE, or View.GONE
     */
    public final void setVisibilityRaw(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Registers the state sink that is notified of grid selection changes.
     * 
     * @param sink The state sink implementation to register
     */
    @Override
    public final void setStateListener(StateSink sink) {
        this.stateListener = sink;
    }

    /**
     * Updates visual selection state for all grid items.
     * Applies appropriate background based on selection state:
     * - All items except selected: unselectedDrawable
     * - Selected item: selectedDrawable (if state == 0)
     * 
     * @param state 0 to also highlight the selected item
     */
    public final void updateSelection(int state) {
        // Resets every other item first, so at most one item shows the selected background.
        for(int index = 0; index < this.items.size(); ++index) {
            if(index != this.selectedIndex) {
                this.applyBackground((GridItem)this.items.elementAt(index), stateOff);
            }
        }

        // A state other than 0, or no selection, leaves every item unselected.
        if(state == 0 && this.selectedIndex != -1) {
            this.applyBackground((GridItem)this.items.elementAt(this.selectedIndex), 0);
        }
    }

    /**
     * Sets the margins stored in the grid's layout parameters.
     * 
     * @param margins Array containing left, top, right, and bottom margins in pixels
     */
    public final void setMargins(int[] margins) {
        // The array needs at least four entries in left, top, right, bottom order. The margins
        // take effect only when applyLayoutOnce or relayout applies the layout parameters.
        this.layoutParams.setMargins(margins[0], margins[1], margins[2], margins[3]);
    }

    /**
     * Sets the caption text passed to each new grid item.
     * 
     * @param text Caption text string
     */
    public final void setCaptionText(String text) {
        this.captionText = text;
    }

    /**
     * Sets the image name passed to each new grid item.
     * 
     * @param name Name of the image
     */
    public final void setImageName(String name) {
        this.imageName = name;
    }

    /**
     * Adds a new image item to the grid.
     * Creates a GridItem wrapper with the provided URL and adds it to the collection.
     * 
     * @param url URL of the image to display in this grid item
     */
    public final void addItem(String url) {
        // Creates only the item record; its view is built lazily by the adapter in getView.
        this.items.add(new GridItem(this, url));
    }

    /**
     * Sets the background style for unselected grid items.
     * Creates corresponding drawable from style and applies to new items.
     * 
     * @param style WidgetStyle configuration for unselected state
     */
    public final void setUnselectedBackground(WidgetStyle style) {
        this.unselectedBg = style;
        if(style != null) {
            this.unselectedDrawable = style.createBackgroundDrawable();
        } else {
            this.unselectedDrawable = null;
        }
    }

    /**
     * Applies layout parameters and padding once to the grid.
     * Only executes once per grid instance based on layoutDone flag.
     * Sets padding for all four sides and applies layout parameters.
     */
    public final void applyLayoutOnce() {
        // Also stores the padding in width, which the adapter applies to each new item view, so
        // styles should be set before the first layout.
        if(!this.layoutDone) {
            int padding;
            if((padding = this.getPaddingPx()) != -1) {
                this.width = padding;
                this.setPadding(padding, padding, padding, padding);
            }

            this.setLayoutParams(this.layoutParams);
            this.layoutDone = true;
        }
    }

    /**
     * Sets the background style for selected grid items.
     * Creates corresponding drawable from style and applies to selected items.
     * 
     * @param style WidgetStyle configuration for selected state
     */
    public final void setSelectedBackground(WidgetStyle style) {
        this.selectedBg = style;
        if(style != null) {
            this.selectedDrawable = style.createBackgroundDrawable();
        } else {
            this.selectedDrawable = null;
        }
    }

    /**
     * Resets layoutDone flag and reapplies padding and layout parameters.
     */
    public final void relayout() {
        // Clearing the flag forces padding and layout parameters to be applied again.
        this.layoutDone = false;
        this.applyLayoutOnce();
    }

    /**
     * Applies current padding to all existing grid items.
     * Updates padding on each ImageLoaderView after layout changes.
     */
    public final void applyPaddingToItems() {
        int padding;
        int index;
        if((padding = this.getPaddingPx()) != -1) {
            // Only items whose view was already created may be padded here; an item not yet shown
            // has a null image.
            int count = this.items != null?this.items.size():0;

            for(index = 0; index < count; ++index) {
                if(((GridItem)this.items.elementAt(index)).image != null) {
                    ((GridItem)this.items.elementAt(index)).image.setPadding(padding, padding, padding, padding);
                }
            }
        }

    }

    /**
     * Measures the grid based on content size.
     * When the height is unspecified, calculates the height based on:
     * - Number of items
     * - Columns that fit in available width
     * - Item height and spacing
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Mode 0 is UNSPECIFIED, as inside a scrolling parent; the grid then sizes itself to show
        // every row instead of scrolling.
        if(View.MeasureSpec.getMode(heightMeasureSpec) == 0) {
            int height = this.getPaddingTop() + this.getPaddingBottom();
            // Adding one spacing counts only the gaps between columns, e.g. width 300 with column
            // 90 and spacing 10 gives (300+10)/100 = 3.
            int columns = (this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight() + horizontalSpacing) / (columnWidth + horizontalSpacing);
            // At least one column, so the row loop always advances.
            int perRow = columns > 0?columns:1;
            int count = this.items.size();

            for(int index = 0; index < count; index += perRow) {
                height += itemHeight;
                if(index + perRow < count) {
                    // The row gap is the dp-converted vertical spacing used by the layout. Example:
                    // 7 items at 3 per row give 3 rows, so 3*itemHeight + 2*verticalSpacing plus padding.
                    height += verticalSpacing;
                }
            }

            this.setMeasuredDimension(this.getMeasuredWidth(), height);
        }

    }

    /**
     * Removes all items from the grid and cleans up resources.
     * Calls cleanup on each image view before removing from collection.
     */
    public final void removeAll() {
        int index;
        for(index = 0; index < this.items.size(); ++index) {
            // Each image view is cleaned up and dropped before the list is cleared. The adapter is
            // not notified here.
            if(((GridItem)this.items.elementAt(index)).image != null) {
                ((GridItem)this.items.elementAt(index)).image.cleanup();
                ((GridItem)this.items.elementAt(index)).image = null;
            }
        }

        this.items.clear();
        this.selectedIndex = -1;
    }

    static {
        // Sizes are given in dp and converted to pixels once, when the class loads.
        itemWidth = WidgetStyle.dpToPx(85);
        itemHeight = WidgetStyle.dpToPx(85);
        verticalSpacing = WidgetStyle.dpToPx(10);
        horizontalSpacing = WidgetStyle.dpToPx(10);
        columnWidth = WidgetStyle.dpToPx(90);
        stateOff = 1;
        stateOn = 0;
    }
}
