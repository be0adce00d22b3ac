/*
 * Drives the script-facing UI libraries the way script code would, through call(namespace, method,
 * args…) after setting up the app's activity with Robolectric. Widgets are created, added to a
 * form with kony.ui.FlexContainer.add, shown and laid out. They are then changed through library
 * calls while the main looper is idled, often for a full second so animations and their callbacks
 * finish. RecordingFunction stands in for script callbacks and hands back each call's arguments in
 * order through next. Covered are toasts and alerts, components built from a registered master,
 * keyframe animations with transforms and delays, native containers, and transform arguments.
 */
package com.solvavo.api.ui;

import static com.solvavo.api.ui.FlexFormTest.call;
import static com.solvavo.api.ui.FlexFormTest.flex;
import static com.solvavo.api.ui.FlexFormTest.layOut;
import static com.solvavo.api.ui.FlexFormTest.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.quaranex.token.ApacheHttpRunner;
import com.quaranex.token.BogotaMobileBank;
import com.solvavo.RecordingFunction;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.js.api.WidgetLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.animation.FlexWidget;
import app.animation.WidgetTransform;

@RunWith(ApacheHttpRunner.class)
public class WidgetLibrariesTest {

    @Test
    public void toastAndAlertWithItsCallback() throws Exception {
        // Each test builds and sets up the activity first, so the libraries have a context to show
        // dialogs and views in.
        Robolectric.buildActivity(BogotaMobileBank.class).setup();
        call("kony.ui.Toast", "show", new ToastWidget(table("text", "Saved", "duration", 1.0)));
        ShadowLooper.idleMainLooper();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        RecordingFunction handler = new RecordingFunction();
        // alertType 2.0 gives a two-button dialog labelled by yesLabel and noLabel; pressing the
        // positive button calls alertHandler with true.
        call("", "Alert", table("message", "Delete?", "alertType", 2.0, "yesLabel", "Yes", "noLabel", "No",
                "alertHandler", handler));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Boolean.TRUE, handler.next()[0]);

        // the plain alert and its dismissal
        Object plainAlert = call("", "alert", "Hello")[0];
        ShadowLooper.idleMainLooper();
        AlertDialog plain = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // It must be a new dialog, not the earlier confirm one.
        assertTrue(plain.isShowing() && plain != dialog);
        call("", "dismissAlert", plainAlert);
        ShadowLooper.idleMainLooper();
        assertFalse(plain.isShowing());
    }

    /** The script's part of a component: the master's constructor builds its container. */
    static final class MasterScript implements Library {
        /**
         * Runs as the master's constructor: args[0] is the component id, and the result is a 100
         * by 40 dp orange container with a 20dp icon child; the method index i is not read.
         */
        public Object[] execute(int i, Object[] args) {
            FlexWidget root = flex("id", args[0], "width", "100dp", "height", "40dp", "backgroundColor", "ff8800");
            // add takes its arguments as one array whose first element is the container, the same
            // shape a library call passes.
            root.add(new Object[] {root, flex("id", "icon", "width", "20dp", "height", "20dp")});
            return new Object[] {root};
        }

        public String[] getMethods() {
            // The one method name; registerMaster's "name" field points at it.
            return new String[] {"badgeMaster"};
        }

        public String getNameSpace() {
            return "";
        }
    }

    @Test
    public void componentFromARegisteredMaster() throws Exception {
        Robolectric.buildActivity(BogotaMobileBank.class).setup();
        KonyJavaScriptVM registry = KonyMain.getLibraryRegistry();
        // The script library has to be in the registry before registerMaster refers to badgeMaster
        // by name.
        registry.register(new MasterScript(), 0, false);
        new WidgetLibrary().registerMaster(new Object[] {table("namespace", "com.app", "classname", "Badge", "name", "badgeMaster")});
        try {
            // Registering the same namespace and class name a second time must throw LuaError.
            new WidgetLibrary().registerMaster(new Object[] {table("namespace", "com.app", "classname", "Badge", "name", "badgeMaster")});
            org.junit.Assert.fail();
        } catch (LuaError expected) {
        }
        // newObject builds a Badge through the master, with the given id and a top of 30dp.
        UserWidget badge = (UserWidget) KonyJavaScriptVM.newObject("Badge", table("id", "badge1", "top", "30dp"));
        Form form = new Form(table("id", "frmComponent"), null, null);
        call("kony.ui.FlexContainer", "add", form, badge);
        form.show();
        layOut();
        View view = badge.getWidget();
        assertSame(form.getContentView(), view.getParent());
        assertEquals("badge1", badge.getID());
        // 30dp becomes pixels at the screen density, rounded; at density 1.5 that is 45.
        assertEquals(Math.round(30 * view.getResources().getDisplayMetrics().density), view.getTop());

        // Calls under the component's class name reach the widget's own visibility and enabled
        // methods.
        call("Badge", "setVisibility", badge, false);
        call("Badge", "setEnabled", badge, false);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, view.getVisibility());
        assertFalse(view.isEnabled());
        call("Badge", "setVisibility", badge, true);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, view.getVisibility());

        RecordingFunction end = new RecordingFunction();
        Object fade = call("", "createAnimation", table("100", table("opacity", 0.25)))[0];
        // Animates the badge to opacity 0.25 over 0.2 s; after a second of idling the end callback
        // has run and the view keeps that alpha.
        call("Badge", "animate", badge, fade, table("duration", 0.2, "fillMode", 0.0), table("animationEnd", end));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(end.next());
        assertEquals(0.25f, view.getAlpha(), 0.01f);

        // removeFromParent returns the widget itself and takes it out of both the form's widget
        // list and the content view.
        assertSame(badge, call("Badge", "removeFromParent", badge)[0]);
        ShadowLooper.idleMainLooper();
        assertFalse(form.getChildWidgets().contains(badge));
        assertEquals(0, ((android.view.ViewGroup) form.getContentView()).getChildCount());
    }

    @Test
    public void transformAnimationMovesAndRotatesAWidget() throws Exception {
        Robolectric.buildActivity(BogotaMobileBank.class).setup();
        float d = KonyMain.getActContext().getResources().getDisplayMetrics().density;
        Form form = new Form(table("id", "frmAnim"), null, null);
        FlexWidget box = flex("id", "box", "left", "0dp", "top", "0dp", "width", "50dp", "height", "50dp");
        call("kony.ui.FlexContainer", "add", form, box);
        form.show();
        layOut();

        WidgetTransform turn = (WidgetTransform) call("", "makeAffineTransform")[0];
        // The transform is turned 90 degrees and used only in the 100 keyframe.
        call("kony.ui.AnimationTransform", "rotate", turn, 90.0);
        // Left goes from 0dp to 100dp while the transform turns the box; stepConfig sets a timing
        // function for that step.
        Object move = call("", "createAnimation", table("0", table("left", "0dp"),
                "100", table("left", "100dp", "transform", turn, "stepConfig", table("timingFunction", 1.0))))[0];
        RecordingFunction start = new RecordingFunction();
        RecordingFunction end = new RecordingFunction();
        box.setAnimation(move, table("duration", 0.3, "fillMode", 0.0), table("animationStart", start, "animationEnd", end));
        // A second of idling passes the 0.3 s duration, so start and end have both been called
        // with the box.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertSame(box, start.next()[0]);
        assertSame(box, end.next()[0]);
        layOut();
        // With fillMode 0 the end state stays: the box sits 100dp, in pixels, to the right and is
        // turned 90 degrees, within half a degree.
        assertEquals(Math.round(100 * d), box.getWidget().getLeft());
        assertEquals(90f, box.getWidget().getRotation(), 0.5f);

        try {
            // A null definition throws a LuaError whose message names createAnimation.
            call("", "createAnimation", (Object) null);
            org.junit.Assert.fail();
        } catch (LuaError expected) {
            assertTrue(expected.getMessage().contains("createAnimation"));
        }
    }

    @Test
    public void delayedAnimationReportsItsStartOnceAfterTheDelay() throws Exception {
        Robolectric.buildActivity(BogotaMobileBank.class).setup();
        Form form = new Form(table("id", "frmDelayed"), null, null);
        FlexWidget box = flex("id", "box", "left", "0dp", "top", "0dp", "width", "50dp", "height", "50dp");
        call("kony.ui.FlexContainer", "add", form, box);
        form.show();
        layOut();

        Object fade = call("", "createAnimation", table("100", table("opacity", 0.5)))[0];
        RecordingFunction start = new RecordingFunction();
        // Delay 0.3 plus duration 0.2 is 0.5 s, inside the one-second idle; animationStart must
        // come once, after the delay, and none confirms there was no second call.
        box.setAnimation(fade, table("duration", 0.2, "delay", 0.3, "fillMode", 0.0), table("animationStart", start));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertSame(box, start.next()[0]);
        assertTrue(start.none());
    }

    @Test
    public void nativeContainerView() throws Exception {
        Robolectric.buildActivity(BogotaMobileBank.class).setup();
        RecordingFunction created = new RecordingFunction();
        // onCreated is given the container's native peer when the widget is created.
        NativeContainerWidget holder = new NativeContainerWidget(table("id", "map", "onCreated", created));
        Form form = new Form(table("id", "frmNative"), null, null);
        call("kony.ui.FlexContainer", "add", form, holder);
        form.show();
        layOut();
        // getContainerView returns a script object, the same one onCreated received.
        Object[] peer = call("kony.ui.NativeContainer", "getContainerView", holder);
        assertTrue(peer[0] instanceof KonyJSObject);
        assertSame(peer[0], created.next()[0]);
        assertSame(form.getContentView(), holder.getWidget().getParent());
    }

    @Test
    public void formWithANativeContainerNeverShownIsDestroyed() throws Exception {
        Robolectric.buildActivity(BogotaMobileBank.class).setup();
        RecordingFunction cleaned = new RecordingFunction();
        Form form = new Form(table("id", "frmNative2"), null, null);
        // The form is never shown; destroying it by id must still call onCleanup and drop it from
        // Form.findForm.
        call("kony.ui.FlexContainer", "add", form, new NativeContainerWidget(table("id", "map", "onCleanup", cleaned)));
        call("_kony.mvc", "destroyForm", "frmNative2");
        assertNotNull(cleaned.next());
        assertEquals(null, Form.findForm("frmNative2"));
    }

    @Test
    public void toastShownAgainKeepsItsNewText() {
        Robolectric.buildActivity(BogotaMobileBank.class).setup();
        ToastWidget toast = new ToastWidget(table("text", "Saved", "duration", 1.0));
        // Showing with new text and a 0.0 duration, then showing with no arguments, must keep
        // "Updated" rather than the text the widget was made with.
        call("kony.ui.Toast", "show", toast, "Updated", 0.0);
        call("kony.ui.Toast", "show", toast);
        ShadowLooper.idleMainLooper();
        assertEquals("Updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void transformPerspectiveAndRotate3DTakeTheirOwnArguments() throws Exception {
        Robolectric.buildActivity(BogotaMobileBank.class).setup();
        WidgetTransform turn = (WidgetTransform) call("", "makeAffineTransform")[0];
        // setPerspective stores 800 as the camera distance, and rotate3D with 45 degrees about
        // axis (1, 0, 0) stores 45 as perspectiveX, each call keeping its own argument.
        call("kony.ui.AnimationTransform", "setPerspective", turn, 800.0);
        call("kony.ui.AnimationTransform", "rotate3D", turn, 45.0, 1.0, 0.0, 0.0);
        assertEquals(800f, turn.cameraDistance, 0f);
        assertEquals(45f, turn.perspectiveX, 0f);
    }
}
