/*
 * Tests two UI behaviours. First, hiding and then showing a user widget with an animation config
 * fades it, fires its animStarted and animEnded callbacks, and leaves it fully opaque and marked
 * visible. Second, FormManager loads its page into one of two WebViews. Later forms on the SPA
 * view are shown through javascript: URLs, and the dynamic view counts as ready only after a load
 * that did not fail.
 */
package com.solvavo.api.ui;

import static com.solvavo.api.ui.FlexFormTest.call;
import static com.solvavo.api.ui.FlexFormTest.layOut;
import static com.solvavo.api.ui.FlexFormTest.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebViewClient;

import com.quaranex.token.ApacheHttpRunner;
import com.quaranex.token.BogotaMobileBank;
import com.solvavo.RecordingFunction;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.WidgetLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

@RunWith(ApacheHttpRunner.class)
public class HybridFormAndFadeTest {

    @Test
    public void visibilityWithAConfigFadesRunsItsCallbacksAndRestores() throws Exception {
        Robolectric.buildActivity(BogotaMobileBank.class).setup();
        // Registers a library whose one method, chipMaster, builds a 40dp by 40dp flex container.
        // registerMaster below ties the Chip class under com.app to chipMaster, so
        // newObject("Chip") can be cast to UserWidget.
        KonyMain.getLibraryRegistry().register(new Library() {
            public Object[] execute(int i, Object[] args) {
                // The first argument passed to the master becomes the container's id.
                return new Object[] {FlexFormTest.flex("id", args[0], "width", "40dp", "height", "40dp")};
            }

            public String[] getMethods() {
                return new String[] {"chipMaster"};
            }

            public String getNameSpace() {
                return "";
            }
        }, 0, false);
        new WidgetLibrary().registerMaster(new Object[] {table("namespace", "com.app", "classname", "Chip", "name", "chipMaster")});
        UserWidget chip = (UserWidget) KonyJavaScriptVM.newObject("Chip", table("id", "chip1"));
        Form form = new Form(table("id", "frmFade"), null, null);
        call("kony.ui.FlexContainer", "add", form, chip);
        form.show();
        // The native view is read only after the form has been shown and laid out.
        layOut();
        View view = chip.getWidget();

        RecordingFunction started = new RecordingFunction();
        RecordingFunction ended = new RecordingFunction();
        // The one-second idle below runs longer than the 0.2 duration, so the fade and its
        // animEnded callback are done by the asserts. A finished hide leaves the view GONE, not
        // just transparent.
        call("Chip", "setVisibility", chip, false, table("duration", 0.2, "callbacks", table("animEnded", ended)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(ended.next());
        assertEquals(View.GONE, view.getVisibility());

        // After a plain idle the view is already VISIBLE, before the fade has run. Only after the
        // longer idle have both callbacks fired and alpha returned to 1.
        call("Chip", "setVisibility", chip, true, table("duration", 0.2, "callbacks", table("animStarted", started, "animEnded", ended)));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, view.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(started.next());
        assertNotNull(ended.next());
        assertEquals(1f, view.getAlpha(), 0.01f);
        assertEquals(Boolean.TRUE, chip.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE));
    }

    @Test
    public void hybridFormPageRendersThenShowsItsForms() throws Exception {
        BogotaMobileBank activity = Robolectric.buildActivity(BogotaMobileBank.class).setup().get();
        // The first URL is loaded into spaView and the second into dynamicView.
        FormManager.createViews(activity, "file:///android_asset/web/spa.html", "file:///android_asset/web/dynamic.html");
        // The second argument picks the view: forms built with 1 go to spaView, and those built
        // with 2 go to dynamicView.
        FormManager spa = new FormManager("frmHybrid", 1);
        spa.show();
        ShadowLooper.idleMainLooper();
        ShadowWebView spaWeb = shadowOf(FormManager.spaView);
        assertSame(FormManager.spaView, activity.viewFlipper.getCurrentView());
        assertEquals("file:///android_asset/web/spa.html", spaWeb.getLastLoadedUrl());
        // the browser's part: the page has loaded
        spaWeb.getWebViewClient().onPageFinished(FormManager.spaView, spaWeb.getLastLoadedUrl());
        // Once the page has finished loading, the first form shown is the current one.
        assertEquals("frmHybrid", KonyMain.currentFormId);
        // With the page already loaded, showing another SPA form loads no new page. It evaluates a
        // javascript: URL that calls showspaform with the form id, with any script error
        // swallowed.
        new FormManager("frmOther", 1).show();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript: try { konyhybrid.showspaform('frmOther') } catch(e){}", spaWeb.getLastLoadedUrl());

        // dynamic view: a failed load leaves it not ready, the reload renders it
        FormManager dynamic = new FormManager("frmDyn", 2);
        dynamic.show();
        ShadowLooper.idleMainLooper();
        WebViewClient client = shadowOf(FormManager.dynamicView).getWebViewClient();
        // A page-finished call that follows a receive error does not mark the dynamic view ready.
        client.onReceivedError(FormManager.dynamicView, -2, "host lookup", "file:///android_asset/web/dynamic.html");
        client.onPageFinished(FormManager.dynamicView, "file:///android_asset/web/dynamic.html");
        assertFalse(FormManager.dynamicReady);
        // After reload, a page-finished call with no error in between sets dynamicReady.
        dynamic.reload();
        ShadowLooper.idleMainLooper();
        client.onPageFinished(FormManager.dynamicView, "file:///android_asset/web/dynamic.html");
        assertTrue(FormManager.dynamicReady);
        // The call goes to the dynamic view as a javascript: URL naming the function. The
        // arguments follow it, so only the prefix is checked.
        FormManager.executeFunction("calc", table("a", 1.0));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(FormManager.dynamicView).getLastLoadedUrl().startsWith("javascript: try { konyhybrid.executefunctionintccontext('calc','"));
    }
}
