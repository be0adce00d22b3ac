/*
 * Tests forms and flex containers: positioning and sizing rules, the container library calls that
 * change children, mvc form navigation, and gesture registration. Each test sets up the
 * BogotaMobileBank activity with Robolectric, builds widgets from LuaTables through the helpers,
 * and calls library functions through the registry by namespace and method name. layOut idles the
 * main looper, then measures and lays out the window so that widget geometry can be read, and
 * frame gives a view's bounds relative to another view. The first test also paints the background
 * colours into a PNG under target.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.quaranex.token.ApacheHttpRunner;
import com.quaranex.token.BogotaMobileBank;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import app.animation.FlexWidget;

@RunWith(ApacheHttpRunner.class)
public class FlexFormTest {

    /**
     * Arguments alternate between key and value; an odd count throws
     * ArrayIndexOutOfBoundsException when keyValues[i + 1] is read.
     */
    static LuaTable table(Object... keyValues) {
        LuaTable t = new LuaTable();
        for (int i = 0; i < keyValues.length; i += 2) {
            t.setTable(keyValues[i], keyValues[i + 1]);
        }
        return t;
    }

    /**
     * Returns the function's result array, or whatever the registry returns; removeAt with a bad
     * index below gives null.
     */
    static Object[] call(String ns, String method, Object... args) {
        return KonyMain.getLibraryRegistry().call(ns, method, args);
    }

    /**
     * Builds a FlexWidget with false as its last flag; the scroll container below is built
     * directly with true.
     */
    static FlexWidget flex(Object... keyValues) {
        return new FlexWidget(table(keyValues), null, null, false);
    }

    /** Lays the activity's window out at its size and lets posted work run. */
    static View layOut() {
        ShadowLooper.idleMainLooper();
        View root = KonyMain.getActContext().getWindow().getDecorView();
        // Uses the window's own size once it has one, otherwise 320 x 470 px, both as exact specs,
        // so the layout is the same on every run.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() > 0 ? root.getWidth() : 320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight() > 0 ? root.getHeight() : 470, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        return root;
    }

    /**
     * Returns {x, y, width, height}; x and y are window positions minus those of relativeTo, so a
     * child at the form's top-left corner gives 0, 0.
     */
    static int[] frame(View view, View relativeTo) {
        int[] a = new int[2];
        int[] b = new int[2];
        view.getLocationInWindow(a);
        relativeTo.getLocationInWindow(b);
        return new int[] {a[0] - b[0], a[1] - b[1], view.getWidth(), view.getHeight()};
    }

    /** Paints each view's background colour where it is laid out, children over parents. */
    static void savePng(View view, BufferedImage image, int x, int y) {
        // Parents are painted before their children, so children cover them. Invisible views are
        // skipped along with all their children, views without a ColorDrawable are not painted but
        // their children still are, and painting is clipped to the image.
        Drawable background = view.getBackground();
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (background instanceof ColorDrawable) {
            int color = ((ColorDrawable) background).getColor();
            for (int i = Math.max(0, x); i < Math.min(image.getWidth(), x + view.getWidth()); i++) {
                for (int j = Math.max(0, y); j < Math.min(image.getHeight(), y + view.getHeight()); j++) {
                    image.setRGB(i, j, color);
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // Subtracting the parent's scroll offset paints scrolled content where it is
                // shown, not where it would be unscrolled.
                savePng(child, image, x + child.getLeft() - view.getScrollX(), y + child.getTop() - view.getScrollY());
            }
        }
    }

    @Test
    public void formShowsFlexChildrenByTheirRules() throws Exception {
        Robolectric.buildActivity(BogotaMobileBank.class).setup();
        // The density converts dp to pixels: 10dp is expected at Math.round(10 * d).
        float d = KonyMain.getActContext().getResources().getDisplayMetrics().density;
        Form form = new Form(table("id", "frmHome", "backgroundColor", "ffffff"), null, null);
        // Percentages are taken from the form's size: with a form 400 px high, "5%" puts the card
        // at y = 20, while its width is half the form's width.
        FlexWidget card = flex("id", "card", "left", "10dp", "top", "5%", "width", "50%", "height", "100dp", "backgroundColor", "ff0000");
        // right 0 and bottom "10px" put the badge's right edge at w and its bottom edge at h - 10,
        // and its width is 30% of w.
        FlexWidget badge = flex("id", "badge", "right", 0.0, "bottom", "10px", "width", "30%", "height", "20%", "backgroundColor", "0000ff");
        // centred, sized in the form's default unit, which the script sets to px
        FlexWidget dot = flex("id", "dot", "centerX", "50%", "centerY", "50%", "width", 40.0, "height", 40.0, "backgroundColor", "00aa00");
        // The default unit is set before the children are added and the form is shown, so the
        // unitless 40.0 of the dot is read as 40 px.
        call("kony.ui.FlexContainer", "setDefaultUnit", form, "px");
        call("kony.ui.FlexContainer", "add", form, card, badge, dot);
        form.show();
        View screen = layOut();

        View formView = form.getContentView();
        assertSame(formView, KonyMain.getActContext().viewFlipper.getCurrentView());
        assertSame(form, Form.getCurrentForm());
        int w = formView.getWidth();
        int h = formView.getHeight();
        assertTrue(w > 0 && h > 0);
        int[] c = frame(card.getWidget(), formView);
        assertEquals(Math.round(10 * d), c[0]);
        // Integer arithmetic: h * 5 / 100 matches the pixel position the layout rounds to.
        assertEquals(h * 5 / 100, c[1]);
        assertEquals(w / 2, c[2]);
        assertEquals(Math.round(100 * d), c[3]);
        int[] b = frame(badge.getWidget(), formView);
        assertEquals(w * 30 / 100, b[2]);
        assertEquals(w, b[0] + b[2]);
        assertEquals(h - 10, b[1] + b[3]);
        int[] o = frame(dot.getWidget(), formView);
        assertEquals(40, o[2]);
        // Centring at 50% puts the 40 px dot's left edge at w / 2 - 20, so a width of 320 gives
        // 140.
        assertEquals(w / 2 - 20, o[0]);
        assertEquals(h / 2 - 20, o[1]);

        // The image covers the whole decor view that layOut returned, so it holds the window as
        // laid out.
        BufferedImage image = new BufferedImage(screen.getWidth(), screen.getHeight(), BufferedImage.TYPE_INT_ARGB);
        savePng(screen, image, 0, 0);
        new File("target").mkdirs();
        ImageIO.write(image, "png", new File("target/flex-form.png"));
    }

    static View[] views(FlexWidget flex) {
        ViewGroup group = (ViewGroup) flex.getWidget();
        View[] views = new View[group.getChildCount()];
        for (int i = 0; i < views.length; i++) {
            views[i] = group.getChildAt(i);
        }
        return views;
    }

    @Test
    public void flexContainerLibraryChangesTheChildren() throws Exception {
        Robolectric.buildActivity(BogotaMobileBank.class).setup();
        Form form = new Form(table("id", "frmList"), null, null);
        FlexWidget list = flex("id", "list", "top", 0.0, "width", "100%", "height", "300dp", "layoutType", 3.0);
        FlexWidget a = flex("id", "a", "height", "50dp");
        FlexWidget b = flex("id", "b", "height", "60dp", "top", "10dp");
        FlexWidget c = flex("id", "c", "height", "70dp");
        FlexWidget n = flex("id", "n", "height", "20dp");
        call("kony.ui.FlexContainer", "add", form, list);
        call("kony.ui.FlexContainer", "add", list, a, b);
        form.show();
        layOut();
        // vertical flow: b starts below a plus its own top offset
        assertEquals(Math.round(10 * KonyMain.getActContext().getResources().getDisplayMetrics().density),
                b.getWidget().getTop() - a.getWidget().getBottom());

        // addAt at index 0 puts c first both in the widgets list and among the container's views,
        // sets its parent and makes it reachable by its id on the container.
        call("kony.ui.FlexContainer", "addAt", list, c, 0.0);
        LuaTable widgets = (LuaTable) call("kony.ui.FlexContainer", "widgets", list)[0];
        assertEquals(java.util.Arrays.asList(c, a, b), widgets.list);
        assertSame(c.getWidget(), views(list)[0]);
        assertSame(list, c.getParent());
        assertSame(c, list.getTable("c"));

        call("kony.ui.FlexContainer", "remove", list, a);
        // View changes made by the container calls are checked only after idling the main looper.
        ShadowLooper.idleMainLooper();
        assertEquals(java.util.Arrays.asList(c.getWidget(), b.getWidget()), java.util.Arrays.asList(views(list)));
        assertNull(a.getParent());

        // removeAt returns the widget it removed, and after that b is at index 0, so replaceAt(n,
        // 0) returns b.
        assertSame(c, call("kony.ui.FlexContainer", "removeAt", list, 0.0)[0]);
        assertSame(b, call("kony.ui.FlexContainer", "replaceAt", list, n, 0.0)[0]);
        ShadowLooper.idleMainLooper();
        assertEquals(java.util.Arrays.asList(n.getWidget()), java.util.Arrays.asList(views(list)));
        // An index past the end makes removeAt return null instead of throwing.
        assertNull(call("kony.ui.FlexContainer", "removeAt", list, 5.0));

        // forceLayout is posted: a changed height shows after it runs
        n.setTable("height", "40dp");
        call("kony.ui.FlexContainer", "forceLayout", list);
        layOut();
        assertEquals(Math.round(40 * KonyMain.getActContext().getResources().getDisplayMetrics().density), n.getWidget().getHeight());

        // a scroll container scrolls its content to the offset asked for
        FlexWidget scroller = new FlexWidget(table("id", "scroller", "top", "0dp", "width", "100%", "height", "100px",
                "contentWidth", "100%", "contentHeight", "400px", "scrollDirection", 2.0), null, null, true);
        // The 400 px of content sit in a 100 px viewport, so scrolling can go as far as 300 px,
        // and a 150 px offset lies within that.
        call("kony.ui.FlexContainer", "add", form, scroller);
        layOut();
        call("kony.ui.FlexContainer", "setContentOffset", scroller, table("x", "0px", "y", "150px"));
        ShadowLooper.idleMainLooper();
        assertEquals(150, scroller.getWidget().getScrollY());

        // removeAll empties both the container's views and the list returned by widgets.
        call("kony.ui.FlexContainer", "removeAll", list);
        ShadowLooper.idleMainLooper();
        assertEquals(0, views(list).length);
        assertEquals(0, ((LuaTable) call("kony.ui.FlexContainer", "widgets", list)[0]).size());
    }

    @Test
    public void mvcShowsAndDestroysFormsAndGoesBack() throws Exception {
        Robolectric.buildActivity(BogotaMobileBank.class).setup();
        KonyMain main = KonyMain.getActContext();
        com.solvavo.RecordingFunction postShow = new com.solvavo.RecordingFunction();
        Form login = new Form(table("id", "frmLogin"), null, null);
        // The postShow function is recorded so the test can check it gets the shown form.
        Form home = new Form(table("id", "frmHome2", "postShow", postShow), null, null);
        // showForm accepts either a Form or a form id; the second call below uses the id.
        call("_kony.mvc", "showForm", login);
        ShadowLooper.idleMainLooper();
        call("_kony.mvc", "showForm", "frmHome2");
        Object[] shown = postShow.next();
        assertSame(home, shown[0]);
        ShadowLooper.idleMainLooper();
        assertSame(home.getContentView(), main.viewFlipper.getCurrentView());
        // Only the current form's view stays in the flipper after a switch, and the form shown
        // before it becomes the parent form.
        assertEquals(1, main.viewFlipper.getChildCount());
        assertEquals("frmHome2", KonyMain.getCurrentFormId());
        assertEquals("frmLogin", main.getParentFormId());

        // the back key: the parent form is shown again, with a new view
        Form.showForm(main.getParentFormId());
        // Showing the parent again puts login back as the current form, with a single view in the
        // flipper.
        ShadowLooper.idleMainLooper();
        assertSame(login, Form.getCurrentForm());
        assertSame(login.getContentView(), main.viewFlipper.getCurrentView());
        assertEquals(1, main.viewFlipper.getChildCount());

        call("_kony.mvc", "destroyForm", "frmHome2");
        ShadowLooper.idleMainLooper();
        // After destroyForm the form can no longer be found, and showing it by id raises a
        // LuaError.
        assertNull(Form.findForm("frmHome2"));
        try {
            call("_kony.mvc", "showForm", "frmHome2");
            org.junit.Assert.fail();
        } catch (com.solvavo.vm.LuaError expected) {
        }
    }

    @Test
    public void gestureAddedAfterARemovalLeavesTheOthersRegistered() throws Exception {
        Robolectric.buildActivity(BogotaMobileBank.class).setup();
        Form form = new Form(table("id", "frmGesture"), null, null);
        FlexWidget box = flex("id", "box", "height", "50dp");
        call("kony.ui.FlexContainer", "add", form, box);
        form.show();
        layOut();
        com.solvavo.RecordingFunction handler = new com.solvavo.RecordingFunction();
        // Each invoke registers a gesture with the same handler and returns an object whose text
        // holds parts separated by "-".
        Object swipe = box.invoke(2, com.solvavo.vm.LuaNil.nil, handler);
        Object pan = box.invoke(3, com.solvavo.vm.LuaNil.nil, handler);
        // applyTable(swipe) is the removal the test name refers to; the fling is registered only
        // after it.
        box.applyTable(swipe);
        Object fling = box.invoke(4, com.solvavo.vm.LuaNil.nil, handler);
        // The second "-" part must differ between pan and fling, and the entry under key 1 in
        // gestureTrackers must still hold two trackers.
        assertTrue(!pan.toString().split("-")[1].equals(fling.toString().split("-")[1]));
        assertEquals(2, ((android.util.SparseArray) box.gestureTrackers.get(1)).size());
    }
}
