/*
 * Is the app's activity and the hub the rest of the runtime reaches through static calls: the
 * current activity, main-looper handler, script thread's handler and script engine live in static
 * fields that outlive any one instance. onCreate checks KonyApplication's security flags and
 * either waits, shows a closing alert, or starts the app: completeInitialization starts the script
 * thread, prepareRuntime makes a context and attaches the engine, and launchApp registers the
 * script libraries and posts AppServiceLauncher. Form changes reach the UI thread as posted
 * runnables that read fields set just before. Many static methods are aliases of getHandler,
 * getUiHandler or getJSEngine.
 */
package com.solvavo.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.solvavo.api.PageContainer;
import com.solvavo.api.SessionCache;
import com.solvavo.api.WidgetContext;
import com.solvavo.api.location.LocationProviderBase;
import com.solvavo.api.ui.ActivityResultHandler;
import com.solvavo.api.ui.DrawerHost;
import com.solvavo.api.ui.Form;
import com.solvavo.api.ui.KonyCordovaWeb;
import com.solvavo.js.api.KonyLangApi;
import com.solvavo.notification.LocalNotifications;
import com.solvavo.vm.Function;
import com.solvavo.vm.IdleListener;
import com.solvavo.vm.LuaTable;
import com.solvavo.vm.VMHandler;
import com.solvavo.vmintf.KonyJavaScriptVM;
import com.solvavo.vmintf.VmBridge;
import com.solvavo.vmintf.b;

import java.io.InputStream;
import java.util.Vector;

import app.animation.ConnectionListener;

/**
 * The activity of the runtime: holds the screen (a view flipper of form views over the splash
 * image), the handlers of the UI and script threads, the script engine, and starts the app once
 * the security checks of KonyApplication have passed.
 */
public class KonyMain extends Activity {
    /**
     * Build.VERSION.SDK_INT of the device.
     */
    public static int mSDKVersion = Build.VERSION.SDK_INT;
    /**
     * Set in onCreate from the app's ApplicationInfo; if that is null the device's own SDK level
     * is used.
     */
    public static int targetSdkVersion = 0;
    /**
     * The platform version as major * 1000 + minor * 100 (e.g. 7000 for 7.0).
     */
    public static int platformVersion = 0;
    /**
     * 1 while the activity is in the foreground, 0 otherwise.
     */
    public static int activityState = 0;
    public static boolean activityActive = false;
    /**
     * 1 = foreground, 2 = background, 0 = not started.
     */
    public static int appState = 0;
    public static int appMode = 0;
    public static int splashState = 0;
    public static ImageView splashImage;
    public static String startupFormId;
    /**
     * Id of the form on screen.
     */
    public static String currentFormId;
    public static boolean ah = false;
    public static boolean textMarginsEnabled = false;
    public static boolean uiAutomationEnabled = false;
    public static boolean wifiConnected = false;
    /**
     * Signalled when a form transition or animation has finished.
     */
    public static CompletionHolder completionHolder = new CompletionHolder();

    /**
     * The most recently created instance; onDestroy clears it only while it still points at that
     * instance, so a destroy that comes after a newer activity's onCreate leaves the new one in
     * place.
     */
    private static KonyMain activity;
    /**
     * Main-looper handler; getUiHandler rebuilds it when needed rather than trusting this value.
     */
    private static Handler uiHandler;
    /**
     * Null until setHandler is called; sendToScript and EventDispatcher drop their messages while
     * it is null.
     */
    private static VMHandler scriptHandler;
    /**
     * Static so the engine survives activity re-creation; made on first need by getJSEngine or
     * prepareRuntime.
     */
    private static KonyJavaScriptVM vm;
    private static VmBridge vmBridge = new VmBridge();
    /**
     * Read by KonyApplication.handleUncaughtError; while it is null, uncaught errors are only
     * logged.
     */
    private static Function uncaughtExceptionHandler;
    private static IdleTracker idleTracker = new IdleTracker();

    public ViewFlipper viewFlipper;
    public Vector connectionListeners = new Vector();
    /**
     * True only while onCreate has deferred the start because root detection was still pending;
     * completeInitialization clears it.
     */
    public boolean startupPending = false;
    /**
     * Set by KonyApplication.notifyEvent for event 611; onCreate resets it for each new instance.
     */
    public boolean exiting = false;
    /**
     * completeTransition clears it together with previousForm.
     */
    public boolean transitionPending = false;
    public String pendingFormId;
    /**
     * The outgoing form's view; releaseMemory removes it from the flipper and clears the field, so
     * a second call does nothing.
     */
    public View previousView;
    public Form previousForm;
    public Form loadingForm;
    public Form secondaryLoadingForm;
    /**
     * The screen with the app menu drawer, when a form has one; secondaryDrawer is the one of the
     * form coming in during a split animation.
     */
    public DrawerHost mainDrawer;
    public DrawerHost secondaryDrawer;
    public MediaPlayer mediaPlayer;
    public float animationProgress = 0f;

    private FrameLayout mainView;
    private DateSetListener dateSetListener;
    private DatePickerDialog.OnDateSetListener userDateSetListener;
    private NetworkChangeReceiver networkChangeReceiver;
    private WidgetAnimationListener animationListener;
    private BackKeyFunction backKeyFunction;
    /**
     * The web widget's receiver of the file chooser's result (KonyWeb.createScriptHandler).
     */
    private ActivityResultHandler resultHandler;
    /**
     * When set, the back key runs this instead of backKeyFunction; setCallback writes the same
     * field.
     */
    private Function overlayDismissFunction;
    private boolean backKeyPending = false;
    /**
     * Incremented and decremented under the instance lock with no bounds, so an end without a
     * matching begin makes it negative.
     */
    private int backgroundTasks = 0;
    /**
     * Written only through the access$ setters below.
     */
    private int dateYear;
    private int dateMonth;
    private int dateDay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before anything below: KonyApplication.startApplication, reached through
        // completeInitialization, finds the activity through getActContext and starts nothing
        // while it is null.
        activity = this;
        mSDKVersion = Build.VERSION.SDK_INT;
        ApplicationInfo info = getApplicationInfo();
        targetSdkVersion = info != null ? info.targetSdkVersion : mSDKVersion;
        platformVersion = parsePlatformVersion(Build.VERSION.RELEASE);
        uiHandler = new Handler(Looper.getMainLooper());
        exiting = false;
        startupPending = false;
        completionHolder = new CompletionHolder();

        viewFlipper = new ViewFlipper(this);
        splashImage = new ImageView(this);
        splashState = 0;
        animationListener = new WidgetAnimationListener(this);
        dateSetListener = new DateSetListener(this);
        backKeyFunction = new BackKeyFunction(this);
        networkChangeReceiver = new NetworkChangeReceiver(this);
        // Unregistered in onDestroy; receives the platform's connectivity-change broadcasts.
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        SystemBarController.setDefaultStatusBarColor(getWindow().getStatusBarColor());
        SystemBarController.setDefaultNavigationBarColor(getWindow().getNavigationBarColor());
        ActivityLifeCycleManager.onCreate(savedInstanceState);
        // Handles a notification tap that launched the activity; taps while it already exists
        // arrive through onNewIntent.
        deliverNotification(getIntent());

        // Three outcomes: checks still running (wait), passed (start now) or failed (an alert that
        // closes the app).
        if (KonyApplication.isRootDetectionPending) {
            // PostInitRunnable finishes the start once the checks are done.
            startupPending = true;
        } else if (!KonyApplication.isSecurityCheckFailed()) {
            // Script thread first, then the new context and engine, then library registration;
            // launchApp would otherwise make the context itself only when no engine exists yet.
            completeInitialization();
            prepareRuntime();
            launchApp();
        } else {
            showSecurityAlert(this);
        }
    }

    /**
     * Parses the leading major and minor numbers: "7.1.2" gives 7 * 1000 + 1 * 100 = 7100, "10"
     * gives 10000, "8.x" gives 8000 because major was already set when minor failed, and an
     * unparsable or null release gives 0.
     */
    private static int parsePlatformVersion(String release) {
        int major = 0;
        int minor = 0;
        try {
            String[] parts = release.split("\\.");
            major = Integer.parseInt(parts[0]);
            if (parts.length > 1) {
                minor = Integer.parseInt(parts[1]);
            }
        } catch (Exception e) {
        }
        return major * 1000 + minor * 100;
    }

    /**
     * The deferred part of the start: the script thread, whose first message sets the content view.
     */
    public void completeInitialization() {
        startupPending = false;
        // startApplication starts the thread only while it is still in state NEW and this activity
        // belongs to the running application, so a second call is a no-op.
        KonyApplication.startApplication();
    }

    /**
     * Makes the script context and attaches the engine to it.
     */
    public static void prepareRuntime() {
        // Every call hands out a new context id; the engine itself is made once and attached
        // again.
        JsRuntimeState.createContext();
        if (vm == null) {
            vm = new KonyJavaScriptVM();
        }
        // debugAgent may still be null here; it is passed on as it is.
        vm.attachContext(JsRuntimeState.getContext(), JsRuntimeState.debugAgent);
        JsRuntimeState.vmReady = true;
    }

    /**
     * Registers every library with the engine and starts the app's service.
     */
    public void launchApp() {
        if (vm == null) {
            prepareRuntime();
        }
        // The registry is the engine itself; each register call below hands it one library object.
        KonyJavaScriptVM registry = getLibraryRegistry();
        registry.register(new KonyLangApi(), 0, false);
        registry.register(new com.solvavo.js.api.ToastLibrary(), 0, false);
        registry.register(new com.solvavo.js.api.GlobalLibrary(), 0, false);
        registry.register(new com.solvavo.js.api.GlobalFunctionsLibrary(), 0, false);
        registry.register(new com.solvavo.js.api.FlexContainerLibrary(), 0, false);
        registry.register(new com.solvavo.js.api.MvcFormApi(), 0, false);
        registry.register(new com.solvavo.js.api.TextBoxSelectionLibrary(), 0, false);
        registry.register(new com.solvavo.js.api.TransformLibrary(), 0, false);
        // TransformLibrary is registered twice: as a library and, with a new instance, as the
        // class kony.ui.AnimationTransform.
        registry.registerClass("kony.ui.AnimationTransform", new com.solvavo.js.api.TransformLibrary());
        registry.register(new com.solvavo.js.api.NativeContainerApi(), 0, false);
        registry.register(new SessionCache(), 0, false);
        registry.register(new com.solvavo.api.BumpLibrary(), 0, false);
        registry.register(new WidgetContext(), 0, false);
        registry.register(new PageContainer(), 0, false);
        registry.register(new com.solvavo.js.api.LocalNotificationsApi(), 0, false);
        registry.register(new com.solvavo.js.api.NotificationSettingsLibrary(), 0, false);
        registry.registerClass("kony.net.Upload", new app.animation.UploadLibrary());
        registry.registerClass("kony.net.HttpRequest", new app.animation.HttpRequestLibrary());
        registry.register(new com.solvavo.js.api.LocalAuthenticationLibrary(this), 0, false);
        registry.registerClass("kony.net.DOMParser", new app.animation.DomParserLibrary());
        registry.registerClass("kony.net.DOMDocument", new app.animation.DomNodeLibrary());
        registry.register(new com.solvavo.ffi.N_BogotaApi(), 0, false);
        registry.register(new com.solvavo.ffi.N_DeviceBinding(), 0, false);
        registry.register(new com.solvavo.ffi.N_rootDetection(), 0, false);
        registry.register(new com.solvavo.ffi.N_requestPermission(), 0, false);
        registry.register("kony.media", new app.animation.MediaFactoryLibrary());
        registry.registerClass("kony.media.Media", new app.animation.MediaPlayerLibrary());
        registry.registerClass("kony.media.Record", new app.animation.MediaRecorderLibrary());
        // The type constant serves both as the class name and as the constructor argument, so one
        // class backs both the RAW_BYTES and the FILE class.
        registry.registerClass(app.animation.EngineTypeLibrary.RAW_BYTES, new app.animation.EngineTypeLibrary(app.animation.EngineTypeLibrary.RAW_BYTES));
        registry.registerClass(app.animation.EngineTypeLibrary.FILE, new app.animation.EngineTypeLibrary(app.animation.EngineTypeLibrary.FILE));
        registry.registerClass("kony.image.Image", new app.animation.ImageLibrary());
        registry.register(new app.animation.ImagingApiLibrary(), 0, false);
        registry.register(new app.animation.FilterLibrary(), 0, false);
        registry.registerClass("kony.filter.Filter", new app.animation.FilterJSLibrary());
        registry.register(new com.solvavo.js.api.MapApi(), 0, false);
        registry.register(new com.solvavo.js.api.MapViewApi(), 0, false);
        registry.registerClass("kony.internal.sdk.MetricsService", new com.solvavo.js.api.ApmLibrary());
        registry.registerClass("kony.internal.sdk.SdkClient", new com.solvavo.js.api.ApmServiceLibrary());
        // Set before the service launcher is queued; reloadApp relaunches only when this flag has
        // been cleared again.
        JsRuntimeState.setLaunched(true);
        // Posted rather than run inline, so the service starts on the main looper after this
        // method and anything already queued.
        getUiHandler().post(new AppServiceLauncher());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the results on to PermissionChecker after the platform's own handling.
        app.animation.PermissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void showSecurityAlert(KonyMain context) {
        // Not cancelable, so the only way out is OK, which calls app_exit.
        new AlertDialog.Builder(context)
                .setMessage("This device does not pass the security checks. The application will close.")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new SecurityAlertListener(context))
                .show();
    }

    /**
     * Closes the activity when the security alert is confirmed.
     */
    private static final class SecurityAlertListener implements android.content.DialogInterface.OnClickListener {
        private final KonyMain context;

        SecurityAlertListener(KonyMain context) {
            this.context = context;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            context.app_exit();
        }
    }

    /**
     * The screen: the view flipper of form views, with the splash image over it.
     */
    public View createContentView() {
        // Built once and reused; the splash image is added after the flipper so it draws on top.
        // -1 is MATCH_PARENT for both sizes.
        if (mainView == null) {
            mainView = new FrameLayout(this);
            mainView.addView(viewFlipper, new ViewGroup.LayoutParams(-1, -1));
            mainView.addView(splashImage, new ViewGroup.LayoutParams(-1, -1));
        }
        return mainView;
    }

    /**
     * The view of the form being shown, for AddViewRunnable.
     */
    public View createNextView() {
        // Needs loadingForm, which showFormView sets before it posts AddViewRunnable.
        return loadingForm.getContentView();
    }

    /**
     * The form shown before the current one, where the back key returns to.
     */
    public String getParentFormId() {
        return Form.getPreviousFormId();
    }

    public DrawerHost getContentScreen() {
        return mainDrawer;
    }

    /**
     * End of a form transition (AnimationEndRunnable): the outgoing form is let go.
     */
    public void completeTransition(Form form) {
        transitionPending = false;
        previousForm = null;
    }

    /**
     * End of a split animation (AnimationEndRunnable): the incoming form is in place.
     */
    public void completeAnimation(Form form) {
        animationProgress = 1f;
        secondaryLoadingForm = null;
    }

    /**
     * Puts the form's view into the view flipper and takes the previous form's view out.
     */
    public void showFormView(Form form, Form previous, View previousFormView) {
        // The fields are set before posting because the runnables read them when they run on the
        // main looper; posts run in order, so the new view is added before the old one is removed
        // and before the refresh.
        loadingForm = form;
        previousForm = previous;
        previousView = previousFormView;
        getUiHandler().post(new AddViewRunnable(this));
        if (previousFormView != null) {
            getUiHandler().post(new RemoveViewRunnable(this));
        }
        getUiHandler().post(new ContentRefreshRunnable(this));
    }

    public View getMainView() {
        return mainView;
    }

    /**
     * Exit: AppMessageHandler sends the exit event and runs ExitRunnable 3 s later.
     */
    public void app_exit() {
        // Only sends message 99991 to KonyApplication.mainHandler; the activity is not finished
        // here.
        KonyApplication.mainHandler.sendEmptyMessage(99991);
    }

    /**
     * Reload, on the UI thread: CleanupTask tears the app down and posts PostCleanupTask, which
     * makes the new context; the app is then launched again on it.
     */
    public void reloadApp() {
        // Everything runs on the main looper. The relaunch is posted from inside the first
        // runnable, so it is queued behind whatever CleanupTask posted while it ran, and it calls
        // launchApp only if the launched flag is clear by then, which keeps libraries from being
        // registered twice.
        getUiHandler().post(new Runnable() {
            public void run() {
                new CleanupTask().run();
                getUiHandler().post(new Runnable() {
                    public void run() {
                        if (!JsRuntimeState.isLaunched()) {
                            launchApp();
                        }
                    }
                });
            }
        });
    }

    /**
     * The back key goes to the script thread: an overlay's dismiss function when one is set, else
     * BackKeyFunction, which shows the parent form or exits (BackKeyTask).
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the platform does not finish the activity; the
        // script side decides what back does.
        if (overlayDismissFunction != null) {
            sendToScript(overlayDismissFunction);
        } else {
            sendToScript(backKeyFunction);
        }
    }

    /**
     * what = 1 with the Function in obj is the same shape EventDispatcher and handleUncaughtError
     * send; with no script handler yet the message is dropped.
     */
    private static void sendToScript(Function function) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = function;
        Handler handler = getHandler();
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * Passes a key event on to the media player's activity handling (back stops the playback).
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Consumes the back key only while the media player is playing; every other key, or back
        // with nothing playing, returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            return true;
        }
        return false;
    }

    public void setBackKeyPending(boolean pending) {
        backKeyPending = pending;
    }

    public void refreshLayout() {
        if (mainView != null) {
            mainView.requestLayout();
        }
    }

    public void setResultCallback(ActivityResultHandler handler) {
        resultHandler = handler;
    }

    /**
     * The web widget's cleanup drops the back-key function it set for its full-screen view.
     */
    public void setCallback(Function callback) {
        setOverlayDismissFunction(callback);
    }

    public void setOverlayDismissFunction(Function function) {
        overlayDismissFunction = function;
    }

    public void setHandler(Handler handler) {
        // The handler must be a VMHandler or the cast throws ClassCastException. When
        // GeofenceManager.restorePending is set, geofences are restored again now that the script
        // handler exists.
        scriptHandler = (VMHandler) handler;
        if (com.solvavo.api.location.GeofenceManager.restorePending) {
            com.solvavo.api.location.GeofenceManager.getInstance().restoreGeofences();
        }
    }

    /**
     * Every tenth database task lets the app drop what it can spare.
     */
    public void cleanUp(Handler handler) {
        releaseMemory();
    }

    /**
     * Acts on the activity held in the static field; with no activity, no flipper or no stored
     * previous view it does nothing.
     */
    public static void releaseMemory() {
        KonyMain main = activity;
        if (main != null && main.viewFlipper != null && main.previousView != null) {
            main.viewFlipper.removeView(main.previousView);
            main.previousView = null;
        }
    }

    public void addConnectionListener(ConnectionListener listener) {
        synchronized (connectionListeners) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        synchronized (connectionListeners) {
            connectionListeners.remove(listener);
        }
    }

    /**
     * Before a dialog shows: the soft keyboard goes away.
     */
    public void prepareForDialog() {
        closeInputs();
    }

    public void closeInputs() {
        hideKeyboard();
    }

    public void hideKeyboard() {
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public synchronized void beginBackgroundTask() {
        backgroundTasks++;
    }

    public synchronized void endBackgroundTask() {
        backgroundTasks--;
    }

    public void beginBackgroundLoad() {
        beginBackgroundTask();
    }

    public void endBackgroundLoad() {
        endBackgroundTask();
    }

    /**
     * A drawable of the app's resources by name (without extension), or null.
     */
    public Drawable getBundledDrawable(String name) {
        // The extension is stripped first, since resource names have none: "logo.png" looks up
        // drawable "logo". getIdentifier returns 0 when nothing matches, which gives null.
        int id = getResources().getIdentifier(stripExtension(name), "drawable", getPackageName());
        return id != 0 ? getResources().getDrawable(id, getTheme()) : null;
    }

    /**
     * A drawable of the app's assets, or null.
     */
    public Drawable loadAppDrawable(String name) {
        // The stream is closed in the finally, whether decoding returned or threw; a failure to
        // close is ignored.
        InputStream in = AssetReader.openStream(name);
        if (in == null) {
            return null;
        }
        try {
            return Drawable.createFromStream(in, name);
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Preview builds (app type 1) read their resources from the downloaded bundle; this app is
     * packaged (type 0), so there is none.
     */
    public Bitmap getPreviewBitmap(String name) {
        return null;
    }

    public InputStream getPreviewResource(String name) {
        return null;
    }

    public InputStream openResourceStream(String name) {
        return AssetReader.openStream(name);
    }

    /**
     * Cuts at the last dot unless it is the first character: "a.b.png" gives "a.b", while ".png"
     * and "logo" stay as they are.
     */
    private static String stripExtension(String name) {
        int pos = name.lastIndexOf('.');
        return pos > 0 ? name.substring(0, pos) : name;
    }

    public int getScreenWidth() {
        // Pixels of the current display metrics, so width and height swap when the screen rotates.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public int af() {
        return getScreenWidth();
    }

    public int getScreenHeight() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public int ag() {
        return getScreenHeight();
    }

    /**
     * Overridden by the app's activity to say where its scripts come from.
     */
    public int getAppSourceLocation() {
        return 0;
    }

    // ---- static access ----

    public static KonyMain getActContext() {
        // Null before the first onCreate and after the current activity's onDestroy.
        return activity;
    }

    public static KonyMain getActivityContext() {
        return getActContext();
    }

    public static KonyMain getAppInstance() {
        return getActContext();
    }

    public static Context getAppContext() {
        return KonyApplication.getAppContext();
    }

    /**
     * 0 = packaged app, 1 = preview, 3 = scripts from the runtime's folders.
     */
    public static int getAppType() {
        return 0;
    }

    public static boolean isJsApp() {
        return true;
    }

    public static boolean at() {
        return isJsApp();
    }

    public static boolean isLuaApp() {
        return !isJsApp();
    }

    public static int getRenderMode() {
        return 0;
    }

    public static int getRuntimeMode() {
        return 0;
    }

    public static int getContextType() {
        return 0;
    }

    public static String getCurrentFormId() {
        return currentFormId;
    }

    /**
     * The script thread's handler: a message with a Function in obj runs it there.
     */
    public static Handler getHandler() {
        return scriptHandler;
    }

    public static Handler U() {
        return getHandler();
    }

    public static Handler av() {
        return getHandler();
    }

    /**
     * Despite the name this is the script thread's handler, like getHandler and
     * getCallbackHandler; the main looper's handler is getUiHandler.
     */
    public static Handler getMainHandler() {
        return getHandler();
    }

    public static Handler getCallbackHandler() {
        return getHandler();
    }

    public static VMHandler getVmHandler() {
        return scriptHandler;
    }

    public static VMHandler getVMHandler() {
        return getVmHandler();
    }

    public static VMHandler getScriptHandler() {
        return getVmHandler();
    }

    public static Handler getUiHandler() {
        // Made again if missing or if it ever belongs to another looper, so static callers get a
        // main-looper handler even before any onCreate.
        if (uiHandler == null || uiHandler.getLooper() != Looper.getMainLooper()) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        return uiHandler;
    }

    public static Looper getUiLooper() {
        return Looper.getMainLooper();
    }

    public static void runOnMainThread(Runnable task) {
        getUiHandler().post(task);
    }

    public static void postOnUiThread(Runnable task) {
        runOnMainThread(task);
    }

    public static void postToUiThread(Runnable task) {
        runOnMainThread(task);
    }

    public static void invokeOnUiThread(Runnable task) {
        runOnMainThread(task);
    }

    public static void postTask(Runnable task) {
        runOnMainThread(task);
    }

    public static void postRunnable(Runnable task) {
        runOnMainThread(task);
    }

    /**
     * delay is in milliseconds, counted from this call.
     */
    public static void postDelayed(Runnable task, long delay) {
        getUiHandler().postDelayed(task, delay);
    }

    /**
     * A null token removes every pending post of the runnable, as Handler.removeCallbacks defines.
     */
    public static void removeCallbacks(Runnable task, Object token) {
        getUiHandler().removeCallbacks(task, token);
    }

    /**
     * Removes every pending post of the runnable from the main looper, whatever the id.
     */
    public static void removeTask(Runnable task, String id) {
        getUiHandler().removeCallbacks(task);
    }

    public static KonyJavaScriptVM getJSEngine() {
        // Made on first use and then shared by getVm, ao, getLibraryRegistry and prepareRuntime.
        if (vm == null) {
            vm = new KonyJavaScriptVM();
        }
        return vm;
    }

    public static KonyJavaScriptVM getVm() {
        return getJSEngine();
    }

    public static b ao() {
        return getJSEngine();
    }

    public static KonyJavaScriptVM getLibraryRegistry() {
        return getJSEngine();
    }

    public static VmBridge getVmBridge() {
        return vmBridge;
    }

    public static Function getUncaughtExceptionHandler() {
        return uncaughtExceptionHandler;
    }

    public static void setUncaughtExceptionHandler(Function handler) {
        uncaughtExceptionHandler = handler;
    }

    public static IdleTracker getIdleTracker() {
        return idleTracker;
    }

    public static void markUserActivity() {
        idleTracker.markUserActivity();
    }

    /**
     * Looks up a raw resource by name without its extension; 0 when none matches.
     */
    public static int getRawResourceId(String name) {
        Context context = getAppContext();
        return context.getResources().getIdentifier(stripExtension(name), "raw", context.getPackageName());
    }

    public static int getViewId(String name) {
        Context context = getAppContext();
        // The name is used as given, with no extension stripped; 0 when no id resource matches.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    // ---- date picker (DateSetListener) ----

    static void access$1000(KonyMain main, int year) {
        // Package-level setters and getter for the private date fields and the user's date
        // listener.
        main.dateYear = year;
    }

    static void access$2900(KonyMain main, int month) {
        main.dateMonth = month;
    }

    static void access$3300(KonyMain main, int day) {
        main.dateDay = day;
    }

    static DatePickerDialog.OnDateSetListener access$4500(KonyMain main) {
        return main.userDateSetListener;
    }

    // ---- lifecycle ----

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifeCycleManager.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ActivityLifeCycleManager.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Foreground: both flags say so and location tracking starts; onPause undoes each of
        // these.
        activityState = 1;
        appState = 1;
        LocationProviderBase.startTracking();
        ActivityLifeCycleManager.onResume();
    }

    @Override
    protected void onPause() {
        // Set before super.onPause, so the flags already read background during the platform's
        // pause handling.
        activityState = 0;
        appState = 2;
        LocationProviderBase.stopTracking();
        ActivityLifeCycleManager.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        ActivityLifeCycleManager.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        // The receiver registered in onCreate is unregistered once and the field cleared, so it is
        // not unregistered a second time.
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
            networkChangeReceiver = null;
        }
        ActivityLifeCycleManager.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ActivityLifeCycleManager.onNewIntent(intent);
        deliverNotification(intent);
    }

    /**
     * A tapped local notification, or one of its actions, opens the activity with the action
     * <package>.LOCAL_MSG_VIEW; its event goes to the script's offline notification handler.
     */
    private void deliverNotification(Intent intent) {
        // Only intents whose action is the package name plus ".LOCAL_MSG_VIEW" are handled, e.g.
        // package p gives "p.LOCAL_MSG_VIEW"; absent extras become null entries in the table.
        if (intent == null || !(getPackageName() + ".LOCAL_MSG_VIEW").equals(intent.getAction())) {
            return;
        }
        LuaTable eventData = new LuaTable();
        eventData.setTable("notificationId", intent.getStringExtra("notificationId"));
        eventData.setTable("categoryId", intent.getStringExtra("categoryId"));
        eventData.setTable("actionId", intent.getStringExtra("actionId"));
        LocalNotifications.deliverOffline(eventData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lifecycle listeners see the result first, then the Cordova widget and a file chooser's
        // handler.
        ActivityLifeCycleManager.onActivityResult(requestCode, resultCode, data);
        // a result for the Cordova web widget, once one has been made
        if (KonyCordovaWeb.cordovaInterface != null) {
            // The result is handed to the Cordova widget on the main looper, after this method
            // returns.
            getUiHandler().post(new ActivityResultRunnable(this, requestCode, resultCode, data));
        }
        // the file chooser of a web widget
        if (resultHandler != null) {
            // The handler is cleared before it is called, so each one receives a single result,
            // and one it sets during onResult is kept.
            ActivityResultHandler handler = resultHandler;
            resultHandler = null;
            handler.onResult(data, resultCode);
        }
    }

    /**
     * Tracks user activity; its listener is the script's idle-timeout registration.
     */
    public static final class IdleTracker {
        private IdleListener listener;
        /**
         * Starts at the time the tracker was made, not at the first input.
         */
        private long lastActivity = System.currentTimeMillis();

        public synchronized void setListener(IdleListener listener) {
            this.listener = listener;
        }

        public synchronized void markUserActivity() {
            // Only the time is recorded; the listener is not consulted here.
            lastActivity = System.currentTimeMillis();
        }
    }
}
