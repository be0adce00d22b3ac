/*
 * Exercises the app's device features: XML DOM parsing, fingerprint authentication, accelerometer
 * and orientation sensors, functional modules, media playback and recording, raw file text,
 * runtime permissions and themes. Every test starts the app with AppHost.start() and then calls a
 * feature by namespace and method name through AppHost.call, which returns the script results as
 * an Object array. Asynchronous results arrive on RecordingFunction callbacks, read in order with
 * next() and checked empty with none(). Robolectric shadows stand in for the system services, so
 * each test drives sensors, fingerprints, the media player and permission answers itself. The
 * table helper builds the option tables the script API expects.
 */
package app.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.quaranex.token.ApacheHttpRunner;
import com.quaranex.token.AppHost;
import com.quaranex.token.BogotaMobileBank;
import com.solvavo.RecordingFunction;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.WidgetStyle;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParserFactory;

/** The device-facing script features, each called from the started app through the engine stand-in. */
@RunWith(ApacheHttpRunner.class)
public class DeviceFeaturesTest {

    /**
     * Builds a table from alternating key and value arguments, so table("frequency", 200.0) maps
     * "frequency" to 200.0; an odd count makes keyValues[i + 1] read past the end.
     */
    static LuaTable table(Object... keyValues) {
        LuaTable t = new LuaTable();
        for (int i = 0; i < keyValues.length; i += 2) {
            t.setTable(keyValues[i], keyValues[i + 1]);
        }
        return t;
    }

    static LuaTable list(Object... values) {
        LuaTable t = new LuaTable();
        for (Object value : values) {
            t.add(value);
        }
        return t;
    }

    @Test
    public void xmlIsParsedAndElementsAreFoundByTagName() {
        AppHost.start();
        Object parser = KonyJSVM.createJSObject("kony.net.DOMParser", new Object[0]);
        Object doc = AppHost.call("kony.net.DOMParser", "parseFromString", parser,
                "<accounts><account id=\"1\">Savings</account><account id=\"2\">Checking</account></accounts>", "text/xml")[0];
        LuaTable found = (LuaTable) AppHost.call("kony.net.DOMDocument", "getElementsByTagName", doc, "account")[0];
        assertEquals(2, found.size());
        // The matches come back in document order, so index 1 is the element with id 2.
        DomNode second = (DomNode) found.list.get(1);
        assertEquals("Checking", second.getTable("textContent"));
        assertEquals("2", ((LuaTable) second.getTable("attributes")).getTable("id"));
        // The document node's documentElement is the root element, whose nodeName is the tag
        // without brackets.
        assertEquals("accounts", ((DomNode) ((DomNode) doc).getTable("documentElement")).getTable("nodeName"));
        // text that is not well-formed gives no document; an empty tag name finds nothing
        assertNull(AppHost.call("kony.net.DOMParser", "parseFromString", parser, "<a><b></a>", "text/xml")[0]);
        // Here the whole call result is null, not just its first element.
        assertNull(AppHost.call("kony.net.DOMDocument", "getElementsByTagName", doc, ""));
    }

    private static ShadowFingerprintManager fingerprints(Context context) {
        // Takes the Robolectric shadow of the fingerprint service so the test can set hardware and
        // enrolment and trigger authentication outcomes; it is re-extracted on each use from
        // whatever Context is passed, here the started activity.
        return (ShadowFingerprintManager) Shadow.extract(context.getSystemService(Context.FINGERPRINT_SERVICE));
    }

    @Test
    public void fingerprintStatusAuthenticateAndCancel() throws Exception {
        BogotaMobileBank app = AppHost.start();
        // Permission, hardware and a secure keyguard are set up front, so the status below changes
        // only when a fingerprint is enrolled: 5007 with none, 5000 after one.
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        fingerprints(app).setIsHardwareDetected(true);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        String ns = "kony.localAuthentication";
        assertEquals(5007, AppHost.call(ns, "getStatusForAuthenticationMode", 0.0)[0]);
        fingerprints(app).setDefaultFingerprints(1);
        assertEquals(5000, AppHost.call(ns, "getStatusForAuthenticationMode", 0.0)[0]);

        RecordingFunction callback = new RecordingFunction();
        // Starts authentication in mode 0.0 with an options table carrying the prompt text;
        // results arrive on the callback.
        AppHost.call(ns, "authenticate", 0.0, callback, table("promptMessage", "Touch"));
        // A failed touch reports 5001 without ending the session, so the later success still
        // reaches the same callback.
        fingerprints(app).authenticationFails();
        assertEquals(5001, callback.next()[0]);
        fingerprints(app).authenticationSucceeds();
        Object[] success = callback.next();
        assertEquals(5000, success[0]);
        // On success the second result is the message text as well as the 5000 code.
        assertEquals("No Error", success[1]);
        // Cancelling returns no results at all, so the call result itself is null.
        assertNull(AppHost.call(ns, "cancelAuthentication"));
        try {
            AppHost.call(ns, "authenticate", 1.0, callback, table());
            // AssertionError is not a LuaError, so it passes through the catch below and fails the
            // test if mode 1.0 is accepted.
            throw new AssertionError("mode 1 accepted");
        } catch (LuaError e) {
            assertEquals("Invalid param for authenticate()", e.getMessage());
        }
    }

    private static SensorEvent event(Sensor sensor, float x, float y, float z) {
        // The fixed timestamp of 7 lets the test check that it reaches the callback table
        // unchanged.
        return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {x, y, z}).setTimestamp(7L).build();
    }

    @Test
    public void accelerometerAndOrientationFollowTheSensors() throws Exception {
        AppHost.start();
        // Sensors are added to this manager's shadow before monitoring starts, so the
        // accelerometer already exists when monitoring asks for it.
        SensorManager sensorManager = (SensorManager) KonyMain.getAppContext().getApplicationContext()
                .getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(sensorManager);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        sensors.addSensor(accelerometer);
        sensors.addSensor(orientation);

        // throttled: one event per 200 ms reaches the callback
        RecordingFunction onChange = new RecordingFunction();
        // Both events below carry the same timestamp and are sent back to back, so the second
        // falls inside the 200 ms window and is dropped.
        AccelerometerManager.getInstance().startMonitoring(onChange, table("frequency", 200.0), null);
        // The registered listener is the shared SensorHub, not the accelerometer manager itself.
        assertTrue(sensors.hasListener(SensorHub.getInstance(), accelerometer));
        sensors.sendSensorEventToListeners(event(accelerometer, 1f, 2f, 9.5f));
        LuaTable values = (LuaTable) onChange.next()[0];
        // Float sensor values reach the table as Double, hence the cast and the tolerance.
        assertEquals(9.5, (Double) values.getTable("z"), 1e-6);
        // Compared as objects, so the timestamp must be exactly the Double 7.0, not a Long or
        // Float.
        assertEquals(7.0, values.getTable("timestamp"));
        sensors.sendSensorEventToListeners(event(accelerometer, 0f, 0f, 1f));
        assertTrue(onChange.none());

        // one-shot: the first event only
        RecordingFunction once = new RecordingFunction();
        AccelerometerManager.getInstance().startSimpleMonitoring(once, null);
        sensors.sendSensorEventToListeners(event(accelerometer, 3f, 0f, 0f));
        assertEquals(3.0, (Double) ((LuaTable) once.next()[0]).getTable("x"), 1e-6);
        sensors.sendSensorEventToListeners(event(accelerometer, 4f, 0f, 0f));
        assertTrue(once.none());

        // Stopping removes the hub from every sensor, which the single-argument hasListener
        // overload checks, even though two monitors had been started.
        AccelerometerManager.getInstance().stopMonitoringAcceleration();
        assertFalse(sensors.hasListener(SensorHub.getInstance()));

        // orientation goes to every added callback until the last one is removed
        final ArrayList<Float> azimuths = new ArrayList<Float>();
        // The callback gets the sensor type and the raw event; values[0] of an orientation event
        // is the azimuth.
        AccelerometerCallback callback = (type, e) -> azimuths.add(e.values[0]);
        AccelerometerDispatcher.getInstance().addCallback(callback);
        sensors.sendSensorEventToListeners(event(orientation, 90f, 0f, 0f));
        assertEquals(90f, azimuths.get(0), 1e-6);
        // Removing the only callback must also unregister the hub from the sensor manager.
        AccelerometerDispatcher.getInstance().removeCallback(callback);
        assertFalse(sensors.hasListener(SensorHub.getInstance()));
    }

    /** Global script functions: the stand-in "loads" a module's scripts by running the global named after it. */
    private static final class Globals implements Library {
        /**
         * Records, in call order, the name of each global the scripts ran.
         */
        final ArrayList<String> called = new ArrayList<String>();
        private final String[] names;

        Globals(String... names) {
            this.names = names;
        }

        /**
         * The index selects from names in the order getMethods returns them, so execute(0, …)
         * records "accounts.kfm"; null means the call returns no values.
         */
        public Object[] execute(int index, Object[] args) {
            called.add(names[index]);
            return null;
        }

        public String[] getMethods() {
            return names;
        }

        /**
         * An empty namespace registers the names as globals rather than under a dotted prefix.
         */
        public String getNameSpace() {
            return "";
        }
    }

    @Test
    public void modulesAreParsedLoadedAndReported() throws Exception {
        AppHost.start();
        Globals globals = new Globals("accounts.kfm", "onAccountsLoaded");
        KonyMain.getLibraryRegistry().register(globals, 0, false);
        ModuleRegistry.reset();
        // the app ships no functionalModules.xml
        assertFalse(ModuleRegistry.parseModules());
        String xml = "<modules><module name=\"accounts\" required=\"true\" loadCallback=\"onAccountsLoaded\">"
                + "<script>accountsForm</script></module>"
                + "<module name=\"cards\"><dependency>missing</dependency></module></modules>";
        // The module XML is fed straight into the handler, which fills ModuleRegistry.modules as
        // parseModules would from a bundled file: accounts is required with a load callback and
        // one script, and cards depends on an undeclared module.
        SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
                new ModuleXmlHandler(ModuleRegistry.modules));
        assertTrue(ModuleRegistry.isRegistered("accounts"));

        RecordingFunction loaded = new RecordingFunction();
        RecordingFunction failed = new RecordingFunction();
        ModuleRegistry.runAsync("accounts", loaded, failed);
        assertEquals("accounts", loaded.next()[0]);
        // The module's own global runs first and then its loadCallback, and nothing else is
        // recorded.
        assertEquals(Arrays.asList("accounts.kfm", "onAccountsLoaded"), globals.called);

        ModuleRegistry.runAsync("cards", loaded, failed);
        // Failures put their code in the second argument: cards, whose dependency was never
        // declared, fails with 1251, and a name never registered fails with 1250.
        assertEquals(1251, failed.next()[1]);
        ModuleRegistry.runAsync("nope", loaded, failed);
        assertEquals(1250, failed.next()[1]);
        // Neither failure also reports a load; the one successful load was already read above.
        assertTrue(loaded.none());
    }

    /**
     * Fails unless the call throws a LuaError whose code field equals the given code; fail throws
     * an AssertionError, which the LuaError catch does not swallow.
     */
    static void assertRefused(int code, Runnable call) {
        try {
            call.run();
            fail("accepted");
        } catch (LuaError e) {
            assertEquals(code, e.code);
        }
    }

    private static double status(Object[] result) {
        // The first result must be a table whose "status" is a Double, otherwise the casts throw.
        return (Double) ((LuaTable) result[0]).getTable("status");
    }

    /** Answers the app's last permission request as the user would. */
    private static void answer(BogotaMobileBank app, int result) {
        // Reads the activity's most recent permission request, so this must follow the request it
        // answers.
        ShadowActivity.PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // Every permission in the request gets the same result, which is how a whole group can be
        // granted or denied at once.
        Arrays.fill(results, result);
        // Passing the original request code back lets the app match the answer to its pending
        // request.
        app.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void mediaPlaysWithCallbacksAndRecordsToAFile() throws Exception {
        BogotaMobileBank app = AppHost.start();
        File audio = new File(app.getFilesDir(), "tone.mp3");
        audio.createNewFile();
        // ShadowMediaPlayer plays only sources with registered media info: here a 3000 ms duration
        // and no preparation delay for the empty file.
        ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(audio.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // createFromFile takes this wrapped file object; a plain path string is refused with code
        // 100 further down.
        Object file = KonyJSVM.createJSObject("kony.io.File", new Object[] {audio});
        MediaObject media = (MediaObject) AppHost.call("kony.media", "createFromFile", file)[0];
        String ns = "kony.media.Media";
        RecordingFunction completed = new RecordingFunction();
        RecordingFunction failed = new RecordingFunction();
        AppHost.call(ns, "setCallbacks", media, table("onMediaCompleted", completed, "onMediaFailed", failed));
        AppHost.call(ns, "play", media);
        // Running the main looper lets posted prepare and start work finish before isPlaying is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(media.mediaPlayer.isPlaying());
        AppHost.call(ns, "pause", media);
        assertFalse(media.mediaPlayer.isPlaying());
        AppHost.call(ns, "play", media, 1.0);
        // Advancing 4 seconds goes past the 3000 ms duration, so playback reaches its end and
        // onMediaCompleted fires.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNotNull(completed.next());
        AppHost.call(ns, "stop", media);
        // A string where a number is expected is refused with code 100.
        assertRefused(100, () -> AppHost.call(ns, "play", media, "twice"));
        AppHost.call(ns, "releaseMedia", media);
        // No step of the playback sequence reported a failure.
        assertTrue(failed.none());
        assertRefused(100, () -> AppHost.call("kony.media", "createFromFile", "tone.mp3"));

        // Recording needs RECORD_AUDIO, so it is granted before record is called.
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        File note = new File(app.getFilesDir(), "note.wav");
        note.createNewFile();
        RecordingFunction recorded = new RecordingFunction();
        RecordingFunction recordFailed = new RecordingFunction();
        RecorderObject recorder = (RecorderObject) AppHost.call("kony.media", "record",
                KonyJSVM.createJSObject("kony.io.File", new Object[] {note}),
                table("onSuccess", recorded, "onFailure", recordFailed))[0];
        AppHost.call("kony.media.Record", "startRecording", recorder);
        AppHost.call("kony.media.Record", "stopRecording", recorder);
        // The file handed to onSuccess sits in the same directory as note.wav but has the .m4a
        // extension.
        assertEquals(new File(app.getFilesDir(), "note.m4a"), ((FileObject) recorded.next()[0]).getFile());
        AppHost.call("kony.media.Record", "releaseMedia", recorder);
        assertTrue(recordFailed.none());
    }

    @Test
    public void textFileIsReadWithItsLineBreaks() throws Exception {
        BogotaMobileBank app = AppHost.start();
        File notes = new File(app.getFilesDir(), "notes.txt");
        // The written text ends with a newline, so the check also covers a trailing line break.
        Files.write(notes.toPath(), "line one\nline two\n".getBytes(StandardCharsets.UTF_8));
        // Creating RawBytes from a File exposes the file's content through its "text" key.
        DataSource raw = (DataSource) KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] {notes});
        assertEquals("line one\nline two\n", raw.getTable("text"));
    }

    @Test
    public void permissionsAreCheckedAndRequestedWithGrantedAndDeniedCallbacks() throws Exception {
        BogotaMobileBank app = AppHost.start();
        // CAMERA has not been granted yet, so the check reports 50001.
        assertEquals(50001.0, status(PermissionWaiter.checkPermission(new Object[] {Manifest.permission.CAMERA})), 0);
        RecordingFunction callback = new RecordingFunction();
        PermissionWaiter.requestPermission(new Object[] {Manifest.permission.CAMERA, callback});
        // The grant goes into the shadow before the answer, so the app sees it both in the
        // callback and in the later check.
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answer(app, PackageManager.PERMISSION_GRANTED);
        assertEquals(50002.0, (Double) ((LuaTable) callback.next()[0]).getTable("status"), 0);
        // A numeric permission code is accepted in place of a permission name.
        assertEquals(50002.0, status(PermissionWaiter.checkPermission(new Object[] {1003.0})), 0);

        // the contacts group (1005): one denied permission denies the request
        PermissionWaiter.requestPermission(new Object[] {1005.0, callback});
        // Denying every permission of the group makes the callback report 50001.
        answer(app, PackageManager.PERMISSION_DENIED);
        assertEquals(50001.0, (Double) ((LuaTable) callback.next()[0]).getTable("status"), 0);
        // an unknown code is answered at once with 50000
        PermissionWaiter.requestPermission(new Object[] {42.0, callback});
        assertEquals(50000.0, (Double) ((LuaTable) callback.next()[0]).getTable("status"), 0);
    }

    @Test
    public void themesAreAddedSetAndLookedUp() {
        AppHost.start();
        // The JSON holds a metadata object, a style object and a plain number; adding it under the
        // name "bank" succeeds.
        assertTrue(ThemeManager.addTheme("{\"metadata\":{\"author\":\"bank\"},\"sknTitle\":{\"font_color\":\"ff0000ff\"},\"note\":1}", "bank"));
        assertTrue(ThemeManager.setTheme("bank"));
        WidgetStyle style = ThemeManager.lookupStyle("sknTitle");
        assertNotNull(style);
        // resolveStyle hands back the same instance that lookupStyle found in the current theme.
        assertSame(style, ThemeManager.resolveStyle("sknTitle"));
        // A key whose value is not an object yields no style.
        assertNull(ThemeManager.lookupStyle("note"));
        assertEquals("bank", ThemeManager.getMetadata().getTable("author"));
        // a theme that is neither added nor bundled leaves the current one
        assertFalse(ThemeManager.setTheme("dark"));
        assertEquals("bank", ThemeManager.getCurrentTheme());
        // Removing the theme makes hasTheme false for it.
        assertTrue(ThemeManager.removeTheme("bank"));
        assertFalse(ThemeManager.hasTheme("bank"));
    }

    @Test
    public void oneShotListenerLeavingDoesNotTakeTheEventFromTheNext() throws Exception {
        AppHost.start();
        ShadowSensorManager sensors = shadowOf((SensorManager) KonyMain.getAppContext().getApplicationContext()
                .getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        RecordingFunction once = new RecordingFunction();
        RecordingFunction onChange = new RecordingFunction();
        // A one-shot listener and a continuous listener are active together when the same event
        // arrives.
        AccelerometerManager.getInstance().startSimpleMonitoring(once, null);
        AccelerometerManager.getInstance().startMonitoring(onChange, table(), null);
        // The one-shot listener leaves while this event is being delivered, yet the continuous
        // listener must still receive it.
        sensors.sendSensorEventToListeners(event(accelerometer, 5f, 0f, 0f));
        assertNotNull(once.next());
        assertEquals(5.0, (Double) ((LuaTable) onChange.next()[0]).getTable("x"), 1e-6);
        AccelerometerManager.getInstance().stopMonitoringAcceleration();
    }

    @Test
    public void elementNavigationSkipsTheTextBetweenTags() {
        AppHost.start();
        Object parser = KonyJSVM.createJSObject("kony.net.DOMParser", new Object[0]);
        // The newlines and indentation between tags become text nodes in the document.
        DomNode doc = (DomNode) AppHost.call("kony.net.DOMParser", "parseFromString", parser,
                "<accounts>\n  <account>Savings</account>\n  <account>Checking</account>\n</accounts>", "text/xml")[0];
        // firstElementChild skips the whitespace text node that precedes the first account
        // element.
        DomNode first = (DomNode) ((DomNode) doc.getTable("documentElement")).getTable("firstElementChild");
        assertEquals("Savings", first.getTable("textContent"));
        // nextElementSibling likewise skips the whitespace between the two account elements.
        assertEquals("Checking", ((DomNode) first.getTable("nextElementSibling")).getTable("textContent"));
    }
}
