package app.animation;

import static app.animation.ListBoxTest.list;
import static app.animation.ListBoxTest.table;
import static app.animation.SegmentListTest.layOut;
import static app.animation.SegmentListTest.row;
import static com.quaranex.token.AppHost.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quaranex.token.ApacheHttpRunner;
import com.quaranex.token.AppHost;
import com.solvavo.RecordingFunction;
import com.solvavo.api.ui.Form;
import com.solvavo.api.ui.GestureContainerWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(ApacheHttpRunner.class)
public class PagedSegmentTest {

    /** The page the pager shows. */
    static View shownPage(RecyclerListView view) {
        for (int i = 0; i < view.pager.getChildCount(); i++) {
            if (view.pager.getChildAt(i).getLeft() == view.pager.getScrollX()) {
                return view.pager.getChildAt(i);
            }
        }
        return null;
    }

    /** The mark colour of the page the pager shows. */
    static Object shownMark(RecyclerListView view) {
        // This throws if the pager has not settled on a page, so callers must let it settle first.
        GestureContainerWidget row = (GestureContainerWidget) shownPage(view).getTag();
        return ((LuaWidget) row.children.get(0)).getTable("backgroundColor");
    }

    /** A tap on the dot of a page, let settle. */
    static void tapDot(RecyclerListView view, int page) {
        view.indicatorBar.getChildAt(page).performClick();
        // No frames are drawn here, so computeScroll is called by hand to step the scroll along.
        // Three one-second idles give it time to finish.
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            view.pager.computeScroll();
        }
    }

    @Test
    public void pagedSegmentShowsOnePagePerRowAndReportsTheSettledPage() throws Exception {
        AppHost.start();
        Form form = new Form(table("id", "frmPaged"), null, null);
        FlexWidget template = new FlexWidget(table("id", "row", "width", "100%", "height", "40dp"), null, null, false);
        call("kony.ui.FlexContainer", "add", template,
                new FlexWidget(table("id", "mark", "width", "10dp", "height", "10dp"), null, null, false));
        RecordingFunction onSwipe = new RecordingFunction();
        RecordingFunction onSelection = new RecordingFunction();
        LuaTable properties = table("id", "pages", "viewType", 1.0, "top", 0.0, "width", "100%", "height", "300dp",
                "rowTemplate", template, "pageIndicatorEnabled", true, "onSwipe", onSwipe, "onSelection", onSelection);
        ScrollableListWidget segment = (ScrollableListWidget) WidgetFactory.create(properties, 1L);
        call("kony.ui.FlexContainer", "add", form, segment);
        form.show();
        // The pager is laid out before data arrives, so pages get a width and shownPage can match
        // a left edge.
        layOut();
        segment.onSetData(list(row("ff0000"), row("00ff00"), row("0000ff")), null);
        layOut();
        RecyclerListView view = segment.listView;
        assertEquals(3, view.adapter.getCount());
        assertEquals(3, view.indicatorBar.getChildCount());
        assertEquals("ff0000", shownMark(view));

        // a tap on the third dot: the pager settles there and the swipe callback gets section 0, row 2
        tapDot(view, 2);
        Object[] args = onSwipe.next();
        assertEquals(segment, args[0]);
        assertEquals(0, ((Number) args[1]).intValue());
        assertEquals(2, ((Number) args[2]).intValue());
        layOut();
        assertEquals("0000ff", shownMark(view));

        // a tap on the page's row reaches onSelection with section 0, row 2
        View page = shownPage(view);
        long now = SystemClock.uptimeMillis();
        // Down and up are 50 ms apart at the same point, which makes a tap rather than a drag.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
        args = onSelection.next();
        assertEquals(segment, args[0]);
        assertEquals(0.0, ((Number) args[1]).doubleValue(), 0);
        assertEquals(2.0, ((Number) args[2]).doubleValue(), 0);

        // the script sets the page: the pager moves without a callback
        segment.applyRowPosition(1);
        layOut();
        assertEquals(1, view.getCurrentPage());
        assertEquals("00ff00", shownMark(view));
        assertEquals(1.0, ((Number) ((LuaTable) segment.getTable("contentOffsetMeasured")).getTable("rowPosition")).doubleValue(), 0);
        assertTrue(onSwipe.none());

        // after the jump a dot tap is the user's again
        tapDot(view, 0);
        assertEquals(0, ((Number) onSwipe.next()[2]).intValue());
    }

    /** A paged segment of 40dp rows on a shown form. */
    static ScrollableListWidget showPaged() {
        AppHost.start();
        Form form = new Form(table("id", "frmPaged"), null, null);
        FlexWidget template = new FlexWidget(table("id", "row", "width", "100%", "height", "40dp"), null, null, false);
        call("kony.ui.FlexContainer", "add", template,
                new FlexWidget(table("id", "mark", "width", "10dp", "height", "10dp"), null, null, false));
        ScrollableListWidget segment = (ScrollableListWidget) WidgetFactory.create(table("id", "pages", "viewType", 1.0,
                "top", 0.0, "width", "100%", "height", "300dp", "rowTemplate", template), 1L);
        call("kony.ui.FlexContainer", "add", form, segment);
        form.show();
        layOut();
        return segment;
    }

    @Test
    public void sectionsWithoutHeadersShowAllTheirRowsInOrder() throws Exception {
        ScrollableListWidget segment = showPaged();
        // A nil header adds no page. Rows are counted flat across sections, so position 2 is the
        // first row of the second section.
        segment.onSetData(list(list(LuaNil.nil, list(row("ff0000"), row("00ff00"))), list(LuaNil.nil, list(row("0000ff")))), null);
        layOut();
        RecyclerListView view = segment.listView;
        assertEquals(3, view.adapter.getCount());
        segment.applyRowPosition(2);
        layOut();
        assertEquals("0000ff", shownMark(view));
    }
}
