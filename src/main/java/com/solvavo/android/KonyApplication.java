package com.solvavo.android;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.solvavo.api.location.GeofenceManager;
import com.solvavo.vm.Function;
import com.wellato.bogotaMobileBank.RootDetection;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.io.InputStream;
import java.util.Properties;

/**
 * Application of the runtime: loads the build properties, installs the crash handler and the main
 * handler, makes the script thread and runs the security checks in the background before the
 * activity may launch the app.
 */
public class KonyApplication extends Application {
    /**
     * From the asset build.properties; "BUILD" = "protected" makes AppInitRunnable load the native VM.
     */
    public static Properties buildProperties = new Properties();
    public static KonyThread konyThread;
    public static Handler mainHandler;
    /**
     * True from start until PostInitRunnable has seen the checks pass.
     */
    public static volatile boolean isRootDetectionPending = false;
    /**
     * volatile because the background check writes it while other threads read it.
     */
    private static volatile boolean securityCheckFailed = false;
    private static KonyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A fresh Properties on each start; if loading fails, BUILD becomes debug, so the native
        // VM is not loaded.
        buildProperties = new Properties();
        InputStream in = null;
        try {
            in = getAssets().open("build.properties");
            buildProperties.load(in);
        } catch (Exception e) {
            buildProperties.setProperty("BUILD", "debug");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        // The crash handler is installed before the script thread and the init thread exist, so
        // their failures reach it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        mainHandler = new AppMessageHandler(this);
        konyThread = new KonyThread();
        // Both flags are set before the init thread starts, so it never sees them stale.
        securityCheckFailed = false;
        isRootDetectionPending = true;
        new Thread(new AppInitRunnable(this), "AppInit").start();
        GeofenceManager.getInstance().restoreGeofences();
    }

    public static Context getAppContext() {
        return instance;
    }

    public static boolean isSecurityCheckFailed() {
        return securityCheckFailed;
    }

    /**
     * The project has no auto-approval check of its own, so there is nothing to run here.
     */
    public static void runAutoApprovalCheck() {
    }

    /**
     * Runs the project's root detection (through the token SDK's licence check); a rooted device
     * fails the check.
     */
    public static void runRootDetection() {
        String result = RootDetection.testRootAndroid();
        android.util.Log.i("KonyApplication", "root detection: " + result);
        // Only this exact text marks a failure; any other result leaves the flag as it was.
        if ("Device is rooted.".equals(result)) {
            securityCheckFailed = true;
        }
    }

    /**
     * Starts the script thread once the activity is there to receive its handler.
     */
    public static synchronized void startApplication() {
        KonyMain activity = KonyMain.getActContext();
        // Synchronized, and a thread past state NEW is never started again, so it starts at most
        // once; an activity belonging to another Application is ignored.
        if (konyThread != null && konyThread.getState() == Thread.State.NEW && activity != null
                && activity.getApplication() == instance) {
            konyThread.start();
        }
    }

    /**
     * Called on the main thread when the checks have passed.
     */
    public void continueStartup() {
        // Posted rather than run directly, so it runs after the current main-thread message
        // finishes.
        mainHandler.post(new AppStartRunnable(this));
    }

    /**
     * 611 = the app is exiting.
     */
    public void notifyEvent(int event, Object data) {
        // Every other event is ignored.
        if (event == 611) {
            KonyMain activity = KonyMain.getActContext();
            if (activity != null) {
                activity.exiting = true;
            }
        }
    }

    /**
     * An uncaught error goes to the script's handler (kony.lang.setUncaughtExceptionHandler) on the
     * script thread, with a table of its name, message and code; without one it is logged.
     */
    public void handleUncaughtError(LuaError error) {
        Function handler = KonyMain.getUncaughtExceptionHandler();
        Handler scriptHandler = KonyMain.getHandler();
        // Both are needed; without either, the error is only logged.
        if (handler != null && scriptHandler != null) {
            LuaTable table = new LuaTable();
            table.setTable("name", error.name);
            table.setTable("message", error.getMessage());
            table.setTable("code", Double.valueOf(error.code));
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = handler;
            // The table travels in the message bundle under key0, next to the handler in obj.
            msg.getData().putSerializable("key0", table);
            scriptHandler.sendMessage(msg);
        } else {
            android.util.Log.e("KonyApplication", "uncaught error", error);
        }
    }
}
