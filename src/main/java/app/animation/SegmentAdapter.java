/*
 * Recycler adapter for the segment widget that hands row view creation, data binding, content
 * descriptions and header and footer views to the owning RefreshAction and its list. When a holder
 * without an earlier position is bound, binding picks the row's entry animation. While the list is
 * scrolling, binding also applies per-row state and the segment's row transaction. Detach and
 * recycle clear a holder's animation fields, and detaching a row that holds focus hides the soft
 * keyboard. A row selection is posted to the main handler as a callback message.
 */
package app.animation;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.Form;
import com.solvavo.api.ui.GestureContainerWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

final class SegmentAdapter extends WidgetRecyclerAdapter {
    private RefreshAction segment;

    public SegmentAdapter(RefreshAction segAction, WidgetTree headerProvider, LuaWidget parentWidget) {
        super(headerProvider, parentWidget);
        this.segment = segAction;
    }

    // clears the per-row animation state of a holder that leaves the screen
    private static void resetHolder(WidgetViewHolder holder) {
        // The null check guards only the animation cleanup; the field resets below dereference
        // holder directly, so callers must pass a non-null holder.
        if (holder != null && holder.widgetHolder != null && holder.widgetHolder.hasAnimationInTree()) {
            holder.widgetHolder.cleanAnimations(true);
        }
        holder.rowState = null;
        holder.rowData = null;
        holder.rowStyle = null;
        holder.extraData = null;
        // Reset to -1, unlike the 0 or 2 that bindItemView stores together with an entry
        // animation.
        holder.cachedPosition = -1;
    }

    protected final View createWidgetView(RowData rowData) {
        return this.segment.buildRowView(rowData);
    }

    public final WidgetViewHolder createHolder(ViewGroup viewGroup, int i) {
        WidgetViewHolder anuiViewHolder = super.createHolder(viewGroup, i);
        return anuiViewHolder;
    }

    /**
     * Posts the segment's scrollCallback with the segment, section index, row index and animation
     * flag under key0 to key3, plus a DropMultipleTaps entry set to true.
     */
    protected final void onRowSelected(int sectionIndex, int rowIndex, boolean isScrollAnimated) {
        RefreshAction releaseSegmentRef = this.segment;
        Message message = Message.obtain();
        message.what = 1;
        message.obj = releaseSegmentRef.scrollCallback;
        Bundle bundle = new Bundle(4);
        bundle.putSerializable("key0", releaseSegmentRef);
        bundle.putSerializable("key1", sectionIndex);
        bundle.putSerializable("key2", rowIndex);
        bundle.putSerializable("key3", isScrollAnimated);
        bundle.putSerializable("DropMultipleTaps", true);
        message.setData(bundle);
        KonyMain.getHandler().sendMessage(message);
    }

    protected final void bindWidgetData(WidgetViewHolder anuiViewHolder, Hashtable hashtable, GestureContainerWidget gestureContainerWidget) {
        this.segment.applyRowData(anuiViewHolder, hashtable, gestureContainerWidget);
    }

    public final void bindItemView(WidgetViewHolder anuiViewHolder, int i) {
        super.bindItemView(anuiViewHolder, i);
        // Flex rows take their height from their content; unless the model has autoHeight, each
        // row is also given the list's measured height.
        if (anuiViewHolder.itemView instanceof FlexContainer) {
            FlexContainer flexContainer = (FlexContainer) anuiViewHolder.itemView;
            flexContainer.markHeightFromContent(true);
            if (!this.segment.model.autoHeight) {
                flexContainer.setExplicitHeight(this.segment.listView.getMeasuredHeight());
            }
        }
        RowData row = this.segment.model.itemAt(i);
        // getOldPosition returns -1 (RecyclerView.NO_POSITION) when no earlier position is
        // recorded, so only such binds pick an animation. rowType 0 stores showAnimation as
        // rowStyle with code 0; any other type stores moveAnimation as rowState with code 2.
        if (anuiViewHolder.getOldPosition() == -1) {
            if (row.rowType == 0) {
                anuiViewHolder.rowStyle = row.showAnimation;
                anuiViewHolder.cachedPosition = 0;
            } else {
                anuiViewHolder.rowState = row.moveAnimation;
                anuiViewHolder.cachedPosition = 2;
            }
        }
        // Scroll state 0 is SCROLL_STATE_IDLE, so row state and the row transaction are applied
        // only while the list is dragging or settling.
        if (this.segment.listView.getScrollState() != 0) {
            RefreshAction.applyRowState(this.segment, anuiViewHolder, row);
            if (this.segment.rowTransaction != null && anuiViewHolder.widgetHolder != null) {
                RowTransaction transaction = this.segment.rowTransaction;
                LuaTable luaTable = this.segment.model.animationConfig;
                LuaTable luaTable2 = this.segment.model.animationOptions;
                transaction.apply(this.segment.model.animationConfig, anuiViewHolder);
            }
        }
    }

    protected final String getContentDescription(Object obj, String str) {
        // Both null and LuaNil become null before the lookup, so the segment sees a single "no
        // table" value.
        return this.segment.getRowProperty(obj != null && obj != LuaNil.nil ? (LuaTable) obj : null, str);
    }

    protected final View createDefaultView() {
        // Returns the list's header container as it is, which may be null; createFallbackView does
        // the same with the footer container.
        View view = this.segment.listView.getHeaderContainer();
        return view == null ? null : view;
    }

    protected final View createFallbackView() {
        View view = this.segment.listView.getFooterContainer();
        return view == null ? null : view;
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast requires every holder to be a WidgetViewHolder, which holds for holders made by
        // createHolder.
        bindItemView((WidgetViewHolder) viewHolder, i);
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Calls the superclass directly; the local createHolder override returns the same result.
        return super.createHolder(viewGroup, i);
    }

    public final void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        WidgetViewHolder anuiViewHolder = (WidgetViewHolder) viewHolder;
        super.onViewAttachedToWindow((WidgetViewHolder) viewHolder);
        // Row state is reapplied on every attach, without a RowData. The row transaction runs only
        // while scrolling, and only when the holder's widget tree has no animation yet.
        RefreshAction.applyRowState(this.segment, anuiViewHolder, null);
        if (this.segment.listView.getScrollState() != 0 && this.segment.rowTransaction != null && anuiViewHolder.widgetHolder != null && !anuiViewHolder.widgetHolder.hasAnimationInTree()) {
            RowTransaction transaction = this.segment.rowTransaction;
            LuaTable luaTable = this.segment.model.animationConfig;
            LuaTable luaTable2 = this.segment.model.animationOptions;
            transaction.apply(this.segment.model.animationConfig, anuiViewHolder);
        }
    }

    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
        WidgetViewHolder anuiViewHolder = (WidgetViewHolder) viewHolder;
        super.onViewDetachedFromWindow((WidgetViewHolder) viewHolder);
        // Animation fields are cleared before the keyboard check runs.
        resetHolder(anuiViewHolder);
        if (KonyMain.getActContext() != null) {
            // The InputMethodManager is fetched on the first detach that has an activity context,
            // and is then cached on the segment; "input_method" is Context.INPUT_METHOD_SERVICE.
            if (this.segment.inputManager == null) {
                this.segment.inputManager = (InputMethodManager) KonyMain.getActContext().getSystemService("input_method");
            }
            // hide the keyboard when the focused row scrolls away
            if (this.segment.inputManager.isActive() && anuiViewHolder.itemView.findFocus() != null) {
                // The window token comes from the current form's content view, so a form must be
                // current at this point.
                this.segment.inputManager.hideSoftInputFromWindow(Form.getCurrent().getContentView().getWindowToken(), 0);
            }
        }
    }

    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        WidgetViewHolder anuiViewHolder = (WidgetViewHolder) viewHolder;
        super.onViewRecycled(anuiViewHolder);
        // Recycling resets the same fields as detach, so a holder reused for another row carries
        // no animation tables from its last row.
        resetHolder(anuiViewHolder);
    }
}
