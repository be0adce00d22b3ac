/*
 * Checks a segment list widget (RefreshAction) inside a started app under the ApacheHttpRunner
 * test runner. showSegment builds a form holding the segment, whose 40dp row template carries a
 * "mark" child, and each row table sets that mark's background colour. shown can then read the
 * rows back as a comma-separated colour string. Each test changes the data, touches the list or
 * runs an animation, then calls layOut so posted work and a fixed-size layout pass happen before
 * the RecyclerView's children are read. The tests cover data edits, section headers with click
 * indices, the accessibility checked state, pull and push callbacks, the pull list's header and
 * footer labels, and animated row insert and remove.
 */
package app.animation;

import static app.animation.ListBoxTest.list;
import static app.animation.ListBoxTest.table;
import static com.quaranex.token.AppHost.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quaranex.token.ApacheHttpRunner;
import com.quaranex.token.AppHost;
import com.solvavo.RecordingFunction;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.Form;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetStyle;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(ApacheHttpRunner.class)
public class SegmentListTest {

    /** A row whose "mark" widget gets the given background colour. */
    static LuaTable row(String color) {
        // The key "mark" matches the id of the template's child, and shown reads that child's
        // backgroundColor back, so row("ff0000") is expected to come out as "ff0000".
        return table("mark", table("backgroundColor", color));
    }

    /**
     * Runs posted main-thread work, forces a measure and layout of the whole window at exactly 320
     * by 470 px, then runs the work that pass posted. The RecyclerView attaches and binds row
     * views during such a pass, so every data change is followed by layOut before shown is read.
     */
    static void layOut() {
        ShadowLooper.idleMainLooper();
        View root = KonyMain.getActContext().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 470);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Starts the app (AppHost) and shows a form with a 300dp segment whose row template (40dp) holds a
     * "mark" widget; extra gives more segment properties.
     */
    static RefreshAction showSegment(Object... extra) {
        AppHost.start();
        Form form = new Form(table("id", "frmSegment"), null, null);
        // The template is a 100%-wide, 40dp-high flex row; its single child gets the id "mark" so
        // row tables can address it by that id.
        FlexWidget template = new FlexWidget(table("id", "row", "width", "100%", "height", "40dp"), null, null, false);
        call("kony.ui.FlexContainer", "add", template,
                new FlexWidget(table("id", "mark", "width", "10dp", "height", "10dp"), null, null, false));
        // The extra name/value pairs become the base table; the fixed layout keys are set
        // afterwards, so they win over any same key passed in extra.
        LuaTable properties = table(extra);
        properties.setTable("id", "segment");
        properties.setTable("top", 0.0);
        properties.setTable("width", "100%");
        properties.setTable("height", "300dp");
        properties.setTable("rowTemplate", template);
        RefreshAction segment = new RefreshAction(properties, 1L);
        call("kony.ui.FlexContainer", "add", form, segment);
        form.show();
        // layOut here makes the first rows bind before the segment is handed back.
        layOut();
        return segment;
    }

    /** The mark colours of the rows shown, top to bottom. */
    static String shown(RefreshAction segment) {
        RecyclerView view = segment.listView;
        StringBuilder colors = new StringBuilder();
        // Children are read in attach order, which after layout is top to bottom; only rows
        // currently attached are listed.
        for (int i = 0; i < view.getChildCount(); i++) {
            WidgetViewHolder holder = (WidgetViewHolder) view.getChildViewHolder(view.getChildAt(i));
            // The mark is child 0 of the holder's widget, the only child the template has.
            LuaWidget mark = (LuaWidget) holder.widgetHolder.children.get(0);
            // A comma goes before every colour but the first, giving for example "ff0000,00ff00".
            colors.append(colors.length() > 0 ? "," : "").append(mark.getTable("backgroundColor"));
        }
        return colors.toString();
    }

    @Test
    public void segmentShowsRowsFromDataAndTemplate() {
        // Three 40dp rows fit in the 300dp segment, so all three are attached and listed.
        RefreshAction segment = showSegment("data", list(row("ff0000"), row("00ff00"), row("0000ff")));
        assertEquals("ff0000,00ff00,0000ff", shown(segment));

        segment.addAll(list(row("ffff00")));
        layOut();
        assertEquals("ff0000,00ff00,0000ff,ffff00", shown(segment));
        // removeAt(row 0, section 0) with no animation table removes the first row without waiting
        // for an animation.
        segment.removeAt(0, 0, null);
        layOut();
        assertEquals("00ff00,0000ff,ffff00", shown(segment));
        // After the removal, row 1 of section 0 is the former 0000ff row, which setDataAt replaces
        // in place.
        segment.setDataAt(row("ffffff"), 1, 0);
        layOut();
        assertEquals("00ff00,ffffff,ffff00", shown(segment));
        // setData replaces the whole list, so one row is left.
        segment.setData(list(row("000000")), null);
        layOut();
        assertEquals("000000", shown(segment));
    }

    @Test
    public void sectionsShowHeadersAndRowClickReportsIndices() throws Exception {
        RecordingFunction onRowClick = new RecordingFunction();
        // Section data is a list of [header text, list of rows] pairs: Fruit with two rows, Nuts
        // with one.
        RefreshAction segment = showSegment("onRowClick", onRowClick,
                "data", list(list("Fruit", list(row("ff0000"), row("00ff00"))), list("Nuts", list(row("0000ff")))));
        RecyclerView view = segment.listView;
        // Five children: header Fruit, its two rows, header Nuts, its one row; so child 3 is the
        // Nuts header and child 4 the only Nuts row.
        assertEquals(5, view.getChildCount());
        assertEquals("Fruit", ((TextView) view.getChildAt(0)).getText().toString());
        assertEquals("Nuts", ((TextView) view.getChildAt(3)).getText().toString());

        // Clicking that row calls onRowClick with (segment, section 1, row 0), the indices as
        // numbers, and the model records the same pair as its anchor.
        view.getChildAt(4).performClick();
        Object[] args = onRowClick.next();
        assertEquals(segment, args[0]);
        assertEquals(1.0, ((Number) args[1]).doubleValue(), 0);
        assertEquals(0.0, ((Number) args[2]).doubleValue(), 0);
        assertEquals(1, segment.model.anchorGroup);
        assertEquals(0, segment.model.anchorIndex);
    }

    @Test
    public void accessibilityNodeInfoReportsTheExpandedStateWithoutChangingIt() {
        // With selectionBehavior 2.0 a click sets the row's expanded flag, as the second half
        // checks, and accessibility reports that flag as checked.
        RefreshAction segment = showSegment("selectionBehavior", 2.0, "data", list(row("ff0000"), row("00ff00")));
        View first = segment.listView.getChildAt(0);
        // Node info is built twice both before and after the click; if building it flipped the
        // state, the second read or the model flag would differ.
        assertFalse(first.createAccessibilityNodeInfo().isChecked());
        assertFalse(first.createAccessibilityNodeInfo().isChecked());
        assertFalse(segment.model.itemAt(0).expanded);

        first.performClick();
        layOut();
        // The child is fetched again because layout may have rebound or replaced the row's view.
        first = segment.listView.getChildAt(0);
        assertTrue(first.createAccessibilityNodeInfo().isChecked());
        assertTrue(first.createAccessibilityNodeInfo().isChecked());
        assertTrue(segment.model.itemAt(0).expanded);
    }

    static void touch(View view, int action, float y) {
        // One event at x 50 and the given y, with down and event times 0 and no meta state; it is
        // recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 50, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags the finger from one y to another in 20px steps. */
    static void drag(View view, int from, int to) {
        touch(view, MotionEvent.ACTION_DOWN, from);
        // From 10 to 200 this sends moves at 30, 50 … 190 (210 passes 200), then the up at 200;
        // from 400 to 100 it sends moves at 380 down to 100.
        int step = to > from ? 20 : -20;
        for (int y = from + step; step > 0 ? y <= to : y >= to; y += step) {
            touch(view, MotionEvent.ACTION_MOVE, y);
            // Each move is followed by layOut so scrolling and the edge state follow the finger
            // step by step.
            layOut();
        }
        touch(view, MotionEvent.ACTION_UP, to);
    }

    @Test
    public void pullAtTheTopAndPushAtTheEndCallTheirCallbacks() throws Exception {
        RecordingFunction onPull = new RecordingFunction();
        RecordingFunction onRelease = new RecordingFunction();
        RecordingFunction onPush = new RecordingFunction();
        LuaTable rows = new LuaTable();
        // Ten 40dp rows (400dp) are taller than the 300dp segment, so there is an end to push
        // past; the colours run 000000 to 000009.
        for (int i = 0; i < 10; i++) {
            rows.list.add(row("00000" + i));
        }
        RefreshAction segment = showSegment("pullToRefreshEnabled", true, "pushToRefreshEnabled", true,
                "scrollingEvents", table("onPull", onPull, "onPullRelease", onRelease, "onPush", onPush), "data", rows);
        View view = segment.listView;
        // Dragging down from the top fires onPull; on release the edge state ends at STATE_END and
        // onPullRelease fires.
        drag(view, 10, 200);
        assertEquals(segment, onPull.next()[0]);
        assertEquals(RefreshAction.STATE_END, segment.edgeState);
        assertEquals(segment, onRelease.next()[0]);

        // Scrolling to the last row puts the list at its end, so the upward drag counts as a push.
        segment.listView.scrollToPosition(9);
        layOut();
        drag(view, 400, 100);
        assertEquals(segment, onPush.next()[0]);
    }

    @Test
    public void pullListWithHeaderAndFooterEnabledAddsThemToTheList() {
        RefreshAction segment = showSegment("pullToRefreshEnabled", true, "pushToRefreshEnabled", true);
        // A separate PullRefreshListView wired to the segment through SegmentActionHandler; with
        // both flags on, setup adds one header and one footer view.
        PullRefreshListView list = new PullRefreshListView(KonyMain.getActContext());
        list.setup(new SegmentActionHandler(segment));
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(1, list.getFooterViewsCount());
    }

    @Test
    public void pullHeaderSkinSetBeforeSetupReachesTheHeaderLabel() {
        RefreshAction segment = showSegment("pullToRefreshEnabled", true);
        PullRefreshListView list = new PullRefreshListView(KonyMain.getActContext());
        // The skin is set before setup, and setup must still carry it to the label as a
        // PaddedDrawable background.
        list.setHeaderBackground(new WidgetStyle());
        list.setup(new SegmentActionHandler(segment));
        // The adapter is empty, so position 0 of the wrapped adapter is the header view.
        list.setListAdapter(new ArrayAdapter<String>(KonyMain.getActContext(), android.R.layout.simple_list_item_1));
        // 551 is the id setup gives the header label
        View label = list.getAdapter().getView(0, null, list).findViewById(551);
        assertTrue(label.getBackground() instanceof PaddedDrawable);
    }

    @Test
    public void pushFooterSkinSetBeforeSetupReachesTheFooterLabel() {
        RefreshAction segment = showSegment("pushToRefreshEnabled", true);
        PullRefreshListView list = new PullRefreshListView(KonyMain.getActContext());
        list.setFooterBackground(new WidgetStyle());
        list.setup(new SegmentActionHandler(segment));
        // Only push is enabled and the adapter is empty, so position 0 is the footer view.
        list.setListAdapter(new ArrayAdapter<String>(KonyMain.getActContext(), android.R.layout.simple_list_item_1));
        // 554 is the id setup gives the footer label
        View label = list.getAdapter().getView(0, null, list).findViewById(554);
        assertTrue(label.getBackground() instanceof PaddedDrawable);
    }

    @Test
    public void rowAddAndRemoveAnimationsRunAndEnd() throws Exception {
        RefreshAction segment = showSegment("data", list(row("ff0000"), row("00ff00")));
        RecordingFunction shownEnd = new RecordingFunction();
        // Keyframes at 0 and 100 take opacity from 0 to 1; createAnimation returns the definition
        // as its first result.
        Object fadeIn = call("", "createAnimation", table("0", table("opacity", 0.0), "100", table("opacity", 1.0)))[0];
        // The new row goes in at index 1 of section 0, with a 0.2 duration, fillMode 0 and an
        // animationEnd callback.
        segment.addDataAt(row("ffff00"), 1, 0, table("definition", fadeIn,
                "config", table("duration", 0.2, "fillMode", 0.0), "callbacks", table("animationEnd", shownEnd)));
        layOut();
        // Idling a full second of main-thread time runs the animation past its 0.2 duration, so
        // animationEnd has been called.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Object[] args = shownEnd.next();
        assertNotNull(args);
        // The callback's first argument is the row widget, whose view has reached full opacity.
        assertEquals(1f, ((LuaWidget) args[0]).getWidget().getAlpha(), 0.01f);
        layOut();
        assertEquals("ff0000,ffff00,00ff00", shown(segment));

        RecordingFunction goneEnd = new RecordingFunction();
        Object fadeOut = call("", "createAnimation", table("100", table("opacity", 0.0)))[0];
        // Removing row 0 with a fade-out; the row is expected gone only after the animation has
        // ended and a layout has run.
        segment.removeAt(0, 0, table("definition", fadeOut,
                "config", table("duration", 0.2, "fillMode", 0.0), "callbacks", table("animationEnd", goneEnd)));
        layOut();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(goneEnd.next());
        layOut();
        assertEquals("ffff00,00ff00", shown(segment));
    }
}
