package com.quaranex.token;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.solvavo.RecordingFunction;
import com.solvavo.android.ActivityLifeCycleManager;
import com.solvavo.android.JsRuntimeState;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.LaunchInfo;
import com.solvavo.api.ui.Form;
import com.solvavo.api.ui.WidgetContext;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.animation.ConnectionListener;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(ApacheHttpRunner.class)
public class AppStartTest {

    @Test
    public void startsTheAppAndRegistersTheLibraries() throws Exception {
        // the app's appservice callback gets the launch table from AppServiceLauncher
        RecordingFunction appservice = new RecordingFunction();
        LaunchInfo.appCallbacks.put("appservice", appservice);
        BogotaMobileBank activity;
        try {
            activity = AppHost.start();
        } finally {
            LaunchInfo.appCallbacks.remove("appservice");
        }
        LuaTable launch = (LuaTable) appservice.next()[0];
        assertEquals(1.0, launch.getTable("launchmode"));
        assertTrue(launch.getTable("launchparams") instanceof LuaTable);
        assertFalse(KonyApplication.isRootDetectionPending);
        assertSame(activity, KonyMain.getActContext());
        // the script thread's first message has set the screen
        assertNotNull(activity.getMainView().getParent());
        List<String> namespaces = Arrays.asList(KonyMain.getLibraryRegistry().getNamespaces());
        assertTrue(namespaces.toString(), namespaces.containsAll(Arrays.asList("kony.lang", "kony.timer", "kony.json", "kony.io")));
        try {
            AppHost.call("kony.timer", "nosuch");
            fail();
        } catch (LuaError e) {
            assertEquals(100, e.code);
        }
    }

    @Test
    public void timerCallbacksRunOnTheScriptThread() throws Exception {
        AppHost.start();
        RecordingFunction once = new RecordingFunction();
        RecordingFunction cancelled = new RecordingFunction();
        RecordingFunction repeating = new RecordingFunction();
        AppHost.call("kony.timer", "schedule", "once", once, 0.5, false);
        AppHost.call("kony.timer", "schedule", "cancelled", cancelled, 0.5, false);
        AppHost.call("kony.timer", "schedule", "repeating", repeating, 0.2, true);
        AppHost.call("kony.timer", "cancel", "cancelled");
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertNotNull(repeating.next());
        // the script thread schedules the next run before the clock moves on
        AppHost.settle();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertNotNull(once.next());
        assertNotNull(repeating.next());
        AppHost.call("kony.timer", "cancel", "repeating");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(cancelled.none());
        assertTrue(repeating.none());
        assertTrue(once.none());
        try {
            AppHost.call("kony.timer", "schedule", "bad");
            fail();
        } catch (LuaError e) {
            assertEquals(100, e.code);
        }
    }

    @Test
    public void jsonParseGivesTablesWithNilForMissingKeys() {
        AppHost.start();
        LuaTable table = (LuaTable) AppHost.call("kony.json", "parse", "{\"a\":[1,\"x\"],\"b\":true}")[0];
        LuaTable list = (LuaTable) table.getTable("a");
        assertEquals(Arrays.asList(1.0, "x"), list.list);
        assertEquals(Boolean.TRUE, table.getTable("b"));
        assertSame(LuaNil.nil, table.getTable("missing"));
        table.setTable("b", LuaNil.nil);
        assertSame(LuaNil.nil, table.getTable("b"));
        assertEquals(1, table.hashSize());
        try {
            AppHost.call("kony.json", "parse", "{oops");
            fail();
        } catch (LuaError e) {
            assertEquals(100, e.code);
        }
    }

    @Test
    public void uncaughtErrorsGoToTheScriptHandler() throws Exception {
        AppHost.start();
        RecordingFunction handler = new RecordingFunction();
        AppHost.call("kony.lang", "setUncaughtExceptionHandler", handler);
        assertSame(handler, AppHost.call("kony.lang", "getUncaughtExceptionHandler")[0]);
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        worker.start();
        worker.join();
        Object[] args = handler.next();
        assertNotNull(args);
        LuaTable error = (LuaTable) args[0];
        assertEquals("boom", error.getTable("message"));
        assertEquals(101.0, error.getTable("code"));
    }

    @Test
    public void exitSendsTheExitEventAndDefersTheExit() {
        BogotaMobileBank activity = AppHost.start();
        activity.app_exit();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.exiting);
        assertNull(KonyMain.splashImage.getDrawable());
        // ExitRunnable (finish + System.exit) waits 3 s on the main looper; the test ends before it.
        Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
        assertTrue(next.toMillis() > 0);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void reloadDropsFormsTimersAndAlertAndLaunchesOnANewContext() throws Exception {
        BogotaMobileBank activity = AppHost.start();
        LuaTable id = new LuaTable();
        id.setTable("id", "frmReload");
        new Form(id, null, null).show();
        RecordingFunction timer = new RecordingFunction();
        AppHost.call("kony.timer", "schedule", "reload", timer, 0.5, false);
        LuaTable message = new LuaTable();
        message.setTable(WidgetContext.ATTR_MESSAGE, "reloading");
        new WidgetContext(message).show();
        AppHost.settle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        File temp = new File(activity.getCacheDir(), "upload.tmp");
        assertTrue(temp.createNewFile());
        long context = JsRuntimeState.getContext();
        RecordingFunction appservice = new RecordingFunction();
        LaunchInfo.appCallbacks.put("appservice", appservice);
        try {
            activity.reloadApp();
            AppHost.settle();
        } finally {
            LaunchInfo.appCallbacks.remove("appservice");
        }
        assertNull(Form.findForm("frmReload"));
        assertFalse(alert.isShowing());
        assertFalse(temp.exists());
        assertTrue(context != JsRuntimeState.getContext());
        // launched again: the appservice runs and the libraries answer
        assertNotNull(appservice.next());
        assertTrue(JsRuntimeState.isLaunched());
        AppHost.call("kony.timer", "cancel", "none");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(timer.none());
    }

    @Test
    public void networkChangesReachTheConnectionListeners() {
        BogotaMobileBank activity = AppHost.start();
        final int[] events = new int[2];
        activity.addConnectionListener(new ConnectionListener() {
            public void onConnected() {
                events[0]++;
            }

            public void onDisconnected() {
                events[1]++;
            }
        });
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, mobile));
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new int[]{1, 0}, events);
        NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, lost));
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new int[]{1, 1}, events);
    }

    @Test
    public void lifecycleCallbacksReachTheRegisteredListeners() throws Exception {
        final List<String> calls = new ArrayList<String>();
        KonyActivityLifeCycleListener listener = new KonyActivityLifeCycleListener() {
            public void onCreate(Bundle savedInstanceState) { calls.add("create"); }
            public void onStart() { calls.add("start"); }
            public void onRestart() { calls.add("restart"); }
            public void onResume() { calls.add("resume"); }
            public void onPause() { calls.add("pause"); }
            public void onStop() { calls.add("stop"); }
            public void onDestroy() { calls.add("destroy"); }
            public void onNewIntent(Intent intent) { calls.add("newIntent"); }
            public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("result " + requestCode + " " + resultCode); }
        };
        ActivityLifeCycleManager.addActivityLifeCycleListener(listener);
        try {
            ActivityController<BogotaMobileBank> controller = Robolectric.buildActivity(BogotaMobileBank.class);
            BogotaMobileBank activity = AppHost.start(controller);
            assertEquals(1, KonyMain.appState);
            controller.pause().stop().restart().resume();
            assertEquals(1, KonyMain.activityState);
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            activity.startActivityForResult(pick, 7);
            shadowOf(activity).receiveResult(pick, -1, new Intent());
            // a tapped local notification action goes to the script's offline handler
            RecordingFunction online = new RecordingFunction();
            RecordingFunction offline = new RecordingFunction();
            LuaTable handlers = new LuaTable();
            handlers.setTable("onlinenotification", online);
            handlers.setTable("offlinenotification", offline);
            AppHost.call("kony.localnotifications", "setCallbacks", handlers);
            controller.newIntent(new Intent(activity.getPackageName() + ".LOCAL_MSG_VIEW")
                    .putExtra("notificationId", "n1").putExtra("actionId", "pay"));
            Object[] args = offline.next();
            assertEquals("n1", ((LuaTable) args[0]).getTable("notificationId"));
            assertEquals("pay", args[1]);
            assertTrue(online.none());
            controller.pause().stop().destroy();
            assertEquals(Arrays.asList("create", "start", "resume", "pause", "stop", "restart", "start", "resume",
                    "result 7 -1", "newIntent", "pause", "stop", "destroy"), calls);
        } finally {
            ActivityLifeCycleManager.removeActivityLifeCycleListener(listener);
        }
    }

    @Test
    public void backKeyShowsTheParentFormAndExitsOnTheFirst() throws Exception {
        BogotaMobileBank activity = AppHost.start();
        Form.clearForms();
        LuaTable first = new LuaTable();
        first.setTable("id", "frmBackFirst");
        LuaTable second = new LuaTable();
        second.setTable("id", "frmBackSecond");
        Form login = new Form(first, null, null);
        new Form(second, null, null);
        login.show();
        AppHost.settle();
        Form.showForm("frmBackSecond");
        AppHost.settle();
        activity.onBackPressed();
        AppHost.settle();
        assertSame(login, Form.getCurrentForm());
        assertSame(login.getContentView(), activity.viewFlipper.getCurrentView());
        assertFalse(activity.exiting);
        // on the first form the app exits: the exit event now, ExitRunnable (System.exit) 3 s later
        activity.onBackPressed();
        AppHost.settle();
        assertTrue(activity.exiting);
        assertSame(login, Form.getCurrentForm());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aWifiConnectionReachesEveryConnectionListener() {
        BogotaMobileBank activity = AppHost.start();
        KonyMain.wifiConnected = false;
        final int[] connected = new int[1];
        for (int i = 0; i < 2; i++) {
            activity.addConnectionListener(new ConnectionListener() {
                public void onConnected() {
                    connected[0]++;
                }

                public void onDisconnected() {
                }
            });
        }
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        ShadowLooper.idleMainLooper();
        assertEquals(2, connected[0]);
    }
}
