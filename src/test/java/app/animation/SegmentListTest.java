package app.animation;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quaranex.token.ApacheHttpRunner;
import com.quaranex.token.BogotaMobileBank;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.Form;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

@RunWith(ApacheHttpRunner.class)
public class SegmentListTest {

    static LuaTable table(Object... keyValues) {
        LuaTable t = new LuaTable();
        for (int i = 0; i < keyValues.length; i += 2) {
            t.setTable(keyValues[i], keyValues[i + 1]);
        }
        return t;
    }

    static LuaTable list(Object... items) {
        LuaTable t = new LuaTable();
        for (Object item : items) {
            t.list.add(item);
        }
        return t;
    }

    /** A row whose "mark" widget gets the given background colour. */
    static LuaTable row(String color) {
        return table("mark", table("backgroundColor", color));
    }

    static void layOut() {
        ShadowLooper.idleMainLooper();
        View root = KonyMain.getActContext().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 470);
        ShadowLooper.idleMainLooper();
    }

    /** The mark colours of the rows shown, top to bottom. */
    static String shown(RefreshAction segment) {
        RecyclerView view = segment.listView;
        StringBuilder colors = new StringBuilder();
        for (int i = 0; i < view.getChildCount(); i++) {
            WidgetViewHolder holder = (WidgetViewHolder) view.getChildViewHolder(view.getChildAt(i));
            LuaWidget mark = (LuaWidget) holder.widgetHolder.children.get(0);
            colors.append(colors.length() > 0 ? "," : "").append(mark.getTable("backgroundColor"));
        }
        return colors.toString();
    }

    static Object call(String ns, String method, Object... args) {
        return KonyMain.getLibraryRegistry().call(ns, method, args);
    }

    @Test
    public void segmentShowsRowsFromDataAndTemplate() {
        Robolectric.buildActivity(BogotaMobileBank.class).setup();
        Form form = new Form(table("id", "frmSegment"), null, null);
        FlexWidget template = new FlexWidget(table("id", "row", "width", "100%", "height", "40dp"), null, null, false);
        call("kony.ui.FlexContainer", "add", template,
                new FlexWidget(table("id", "mark", "width", "10dp", "height", "10dp"), null, null, false));
        RefreshAction segment = new RefreshAction(table("id", "segment", "top", 0.0, "width", "100%",
                "height", "300dp", "rowTemplate", template, "data", list(row("ff0000"), row("00ff00"), row("0000ff"))), 1L);
        call("kony.ui.FlexContainer", "add", form, segment);
        form.show();
        layOut();
        assertEquals("ff0000,00ff00,0000ff", shown(segment));

        segment.addAll(list(row("ffff00")));
        layOut();
        assertEquals("ff0000,00ff00,0000ff,ffff00", shown(segment));
        segment.removeAt(0, 0, null);
        layOut();
        assertEquals("00ff00,0000ff,ffff00", shown(segment));
        segment.setDataAt(row("ffffff"), 1, 0);
        layOut();
        assertEquals("00ff00,ffffff,ffff00", shown(segment));
        segment.setData(list(row("000000")), null);
        layOut();
        assertEquals("000000", shown(segment));
    }

    @Test
    public void sectionsShowHeadersAndRowClickReportsIndices() throws Exception {
        Robolectric.buildActivity(BogotaMobileBank.class).setup();
        Form form = new Form(table("id", "frmSections"), null, null);
        FlexWidget template = new FlexWidget(table("id", "row", "width", "100%", "height", "40dp"), null, null, false);
        call("kony.ui.FlexContainer", "add", template,
                new FlexWidget(table("id", "mark", "width", "10dp", "height", "10dp"), null, null, false));
        com.solvavo.RecordingFunction onRowClick = new com.solvavo.RecordingFunction();
        RefreshAction segment = new RefreshAction(table("id", "sections", "top", 0.0, "width", "100%", "height", "300dp",
                "rowTemplate", template, "onRowClick", onRowClick,
                "data", list(list("Fruit", list(row("ff0000"), row("00ff00"))), list("Nuts", list(row("0000ff"))))), 1L);
        call("kony.ui.FlexContainer", "add", form, segment);
        form.show();
        layOut();
        RecyclerView view = segment.listView;
        assertEquals(5, view.getChildCount());
        assertEquals("Fruit", ((android.widget.TextView) view.getChildAt(0)).getText().toString());
        assertEquals("Nuts", ((android.widget.TextView) view.getChildAt(3)).getText().toString());

        view.getChildAt(4).performClick();
        Object[] args = onRowClick.next();
        assertEquals(segment, args[0]);
        assertEquals(1.0, ((Number) args[1]).doubleValue(), 0);
        assertEquals(0.0, ((Number) args[2]).doubleValue(), 0);
        assertEquals(1, segment.model.anchorGroup);
        assertEquals(0, segment.model.anchorIndex);
    }

    static void touch(View view, int action, float y) {
        android.view.MotionEvent event = android.view.MotionEvent.obtain(0, 0, action, 50, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pullingPastTheHeaderCallsTheRefreshCallback() throws Exception {
        Robolectric.buildActivity(BogotaMobileBank.class).setup();
        Form form = new Form(table("id", "frmPull"), null, null);
        FlexWidget template = new FlexWidget(table("id", "row", "width", "100%", "height", "40dp"), null, null, false);
        com.solvavo.RecordingFunction onPull = new com.solvavo.RecordingFunction();
        com.solvavo.RecordingFunction onRelease = new com.solvavo.RecordingFunction();
        RefreshAction segment = new RefreshAction(table("id", "pull", "top", 0.0, "width", "100%", "height", "300dp",
                "rowTemplate", template, "pullToRefreshEnabled", true,
                "scrollingEvents", table("onPull", onPull, "onPullRelease", onRelease),
                "data", list(row("ff0000"), row("00ff00"))), 1L);
        call("kony.ui.FlexContainer", "add", form, segment);
        form.show();
        layOut();
        View view = segment.listView;
        touch(view, android.view.MotionEvent.ACTION_DOWN, 10);
        for (int y = 20; y <= 200; y += 20) {
            touch(view, android.view.MotionEvent.ACTION_MOVE, y);
            layOut();
        }
        touch(view, android.view.MotionEvent.ACTION_UP, 200);
        Object[] args = onPull.next();
        assertEquals(segment, args[0]);
        assertEquals(RefreshAction.STATE_END, segment.edgeState);
        assertEquals(segment, onRelease.next()[0]);
    }

    @Test
    public void rowAddAndRemoveAnimationsRunAndEnd() throws Exception {
        Robolectric.buildActivity(BogotaMobileBank.class).setup();
        Form form = new Form(table("id", "frmRowAnim"), null, null);
        FlexWidget template = new FlexWidget(table("id", "row", "width", "100%", "height", "40dp"), null, null, false);
        call("kony.ui.FlexContainer", "add", template,
                new FlexWidget(table("id", "mark", "width", "10dp", "height", "10dp"), null, null, false));
        RefreshAction segment = new RefreshAction(table("id", "animated", "top", 0.0, "width", "100%",
                "height", "300dp", "rowTemplate", template, "data", list(row("ff0000"), row("00ff00"))), 1L);
        call("kony.ui.FlexContainer", "add", form, segment);
        form.show();
        layOut();

        com.solvavo.RecordingFunction shownEnd = new com.solvavo.RecordingFunction();
        Object fadeIn = ((Object[]) call("", "createAnimation", table("0", table("opacity", 0.0), "100", table("opacity", 1.0))))[0];
        segment.addDataAt(row("ffff00"), 1, 0, table("definition", fadeIn,
                "config", table("duration", 0.2, "fillMode", 0.0), "callbacks", table("animationEnd", shownEnd)));
        layOut();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Object[] args = shownEnd.next();
        org.junit.Assert.assertNotNull(args);
        View added = ((LuaWidget) args[0]).getWidget();
        assertEquals(1f, added.getAlpha(), 0.01f);
        layOut();
        assertEquals("ff0000,ffff00,00ff00", shown(segment));

        com.solvavo.RecordingFunction goneEnd = new com.solvavo.RecordingFunction();
        Object fadeOut = ((Object[]) call("", "createAnimation", table("100", table("opacity", 0.0))))[0];
        segment.removeAt(0, 0, table("definition", fadeOut,
                "config", table("duration", 0.2, "fillMode", 0.0), "callbacks", table("animationEnd", goneEnd)));
        layOut();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        org.junit.Assert.assertNotNull(goneEnd.next());
        layOut();
        assertEquals("ffff00,00ff00", shown(segment));
    }
}
