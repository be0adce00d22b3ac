/*
 * Checks app metrics end to end: each test starts the app and a LocalBackend whose custom metrics
 * path answers opstatus 0. A test gets a metrics service from startMetrics, then calls the metrics
 * library by method index. Because the work runs in the background and on the main looper, waitFor
 * polls until a condition holds. The test then judges the result by two things: how many POSTs the
 * backend received, and how many rows the CMSEvents table in CMS_DB holds. reports turns each POST
 * body back into JSON so single events and their fields can be checked.
 */
package com.solvavo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;
import android.view.View;

import com.quaranex.token.ApacheHttpRunner;
import com.quaranex.token.AppHost;
import com.solvavo.RecordingFunction;
import com.solvavo.android.KonyMain;
import com.solvavo.android.TableParser;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.apm.KonyAPMCrashReporter;
import com.solvavo.js.api.ApmLibrary;
import com.solvavo.js.api.ApmServiceLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vmintf.KonyJavaScriptVM;
import com.wellato.sdk.client.LocalBackend;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * App metrics from the started app: the script makes a kony.internal.sdk.SdkClient, inits it with a
 * service document pointing at a local backend, gets its MetricsService and calls its methods (each
 * instance method runs as the engine runs it: the class library's execute with the object first).
 */
@RunWith(ApacheHttpRunner.class)
public class ApmMetricsTest {

	/**
	 * A new backend is made for each test in setUp and stopped in tearDown.
	 */
	private LocalBackend backend;
	/**
	 * Both libraries are called directly through execute with an index, taking the client or
	 * service as the first argument.
	 */
	private final ApmServiceLibrary sdk = new ApmServiceLibrary();
	private final ApmLibrary metrics = new ApmLibrary();

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		backend = new LocalBackend();
		backend.reply("/metrics/custom", "{\"opstatus\":0}");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Each of up to 500 rounds first runs pending main-looper messages, so work posted there can
	 * finish, and then checks the condition; the 20 ms sleeps add up to about 10 s before the test
	 * fails with "timed out".
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** new kony.internal.sdk.SdkClient(), initWithServiceDoc and getMetricsService. */
	private Object startMetrics() throws Exception {
		// Index 0 inits the client with the app key, the secret and the service document as a
		// script table; index 1 returns an array whose first element is the service, and the
		// assertion requires it.
		Object client = KonyJavaScriptVM.newObject("kony.internal.sdk.SdkClient");
		sdk.execute(0, new Object[] {client, "key1", "secret1", TableParser.parse(backend.serviceDoc().toString())});
		Object service = sdk.execute(1, new Object[] {client})[0];
		assertNotNull(service);
		return service;
	}

	/**
	 * The database is opened read-only for each poll and closed in finally, so repeated polling
	 * from waitFor keeps no handle open.
	 */
	private long storedEvents() {
		String path = RuntimeEnvironment.getApplication().getDatabasePath("CMS_DB").getPath();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		try {
			return DatabaseUtils.queryNumEntries(db, "CMSEvents");
		} finally {
			db.close();
		}
	}

	/** The konyreportingparams of each POST to the custom metrics URL. */
	private List<JSONObject> reports() throws Exception {
		// Reports come in the order the backend lists the requests; the prefix is stripped and the
		// rest URL-decoded before it is parsed, and any body without the prefix fails the test.
		List<JSONObject> reports = new ArrayList<JSONObject>();
		for (LocalBackend.Request r : backend.to("/metrics/custom")) {
			assertTrue(r.body.startsWith("konyreportingparams="));
			reports.add(new JSONObject(URLDecoder.decode(r.body.substring("konyreportingparams=".length()), "UTF-8")));
		}
		return reports;
	}

	/**
	 * Without appId the init itself does not throw, but index 1 then yields null; a document that
	 * is not a table throws LuaError with code 101, and a fresh client with a full document still
	 * works afterwards.
	 */
	@Test
	public void initWithServiceDocRefusesBadDocument() throws Exception {
		Object client = KonyJavaScriptVM.newObject("kony.internal.sdk.SdkClient");
		JSONObject doc = backend.serviceDoc();
		doc.remove("appId");
		sdk.execute(0, new Object[] {client, "key1", "secret1", TableParser.parse(doc.toString())});
		assertNull(sdk.execute(1, new Object[] {client})[0]);
		try {
			sdk.execute(0, new Object[] {client, "key1", "secret1", "not a table"});
			fail();
		} catch (LuaError e) {
			assertEquals(101, e.code);
		}
		assertNotNull(startMetrics());
	}

	@Test
	public void eventsStoredThenPostedInBatchesAndCustomMetrics() throws Exception {
		final Object service = startMetrics();
		metrics.execute(2, new Object[] {service, "Buffer", 15.0, 1000.0});
		metrics.execute(13, new Object[] {service, 10.0});
		// an error event is stored at once; one stored event is less than a batch
		metrics.execute(3, new Object[] {service, "Error", "E42", "frmLogin"});
		waitFor(() -> storedEvents() == 1);
		for (int i = 0; i < 15; i++) {
			metrics.execute(3, new Object[] {service, "Touch", "btnNext", "frmLogin", "w" + i});
		}
		// the 15th buffered event stores all: 16 stored, a batch of 10 posted and deleted
		waitFor(() -> backend.to("/metrics/custom").size() == 1 && storedEvents() == 6);
		metrics.execute(11, new Object[] {service});
		waitFor(() -> backend.to("/metrics/custom").size() == 2 && storedEvents() == 0);
		List<JSONObject> reports = reports();
		JSONArray first = reports.get(0).getJSONArray("events");
		assertEquals(10, first.length());
		// The Error event leads the first batch because it was stored before any of the Touch
		// events.
		assertEquals("Error", first.getJSONObject(0).getString("evttype"));
		assertEquals("SendEvents", reports.get(0).getString("svcid"));
		assertEquals(6, reports.get(1).getJSONArray("events").length());
		assertEquals("key1", backend.to("/metrics/custom").get(0).header("X-Kony-App-Key"));

		// Index 12 takes a group id and a metrics table; it arrives as a third POST carrying both.
		metrics.execute(12, new Object[] {service, "loginFlow", TableParser.parse("{\"attempts\":2}")});
		waitFor(() -> backend.to("/metrics/custom").size() == 3);
		JSONObject custom = reports().get(2);
		assertEquals("loginFlow", custom.getString("groupId"));
		assertEquals(2, custom.getJSONObject("metrics").getInt("attempts"));
	}

	@Test
	public void crashKeptThenSentAtNextStartAndDeleted() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// A sticky battery broadcast of level 40 on scale 100 is in place before the service
		// starts; the crash metadata later reports it as chargelevel 40.0.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));
		Object service = startMetrics();
		metrics.execute(9, new Object[] {service, TableParser.parse("[\"Crash\"]")});
		// Once Crash events are enabled, the reporter becomes the default uncaught-exception
		// handler; the test waits for this before throwing.
		waitFor(() -> Thread.getDefaultUncaughtExceptionHandler() instanceof KonyAPMCrashReporter);
		try {
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("boom");
			});
			crashing.start();
			// join makes sure the uncaught exception has reached the handler before the kept
			// report is read.
			crashing.join();
			assertNotNull(KonyAPMCrashReporter.loadLastReport());

			// next start: a new client and service send the kept report as a Crash event
			Object client = KonyJavaScriptVM.newObject("kony.internal.sdk.SdkClient");
			sdk.execute(0, new Object[] {client, "key1", "secret1", TableParser.parse(backend.serviceDoc().toString())});
			Object next = sdk.execute(1, new Object[] {client})[0];
			metrics.execute(13, new Object[] {next, 1.0});
			// The wait passes only when the crash report has been posted and the kept report is
			// gone.
			waitFor(() -> backend.to("/metrics/custom").size() == 1 && KonyAPMCrashReporter.loadLastReport() == null);
			JSONObject event = reports().get(0).getJSONArray("events").getJSONObject(0);
			assertEquals("Crash", event.getString("evttype"));
			assertEquals("java.lang.IllegalStateException", event.getString("evtSubType"));
			JSONObject meta = new JSONObject(event.getString("metaData"));
			assertEquals("java.lang.IllegalStateException: boom", meta.getString("errmsg"));
			assertEquals(40.0, meta.getDouble("chargelevel"), 0.001);
		} finally {
			// unregister runs even when an assertion fails.
			KonyAPMCrashReporter.unregister();
		}
	}

	@Test
	public void serviceRequestResponseAndGestureTrackedAutomatically() throws Exception {
		final Object service = startMetrics();
		metrics.execute(2, new Object[] {service, "Instant", 1.0, 1000.0});
		metrics.execute(13, new Object[] {service, 1.0});
		metrics.execute(9, new Object[] {service, TableParser.parse("[\"ServiceRequest\",\"ServiceResponse\",\"Gesture\"]")});
		// The request must be sent only after ServiceResponse tracking is on, or no events would
		// be recorded.
		waitFor(() -> ((com.solvavo.apm.ApmMetricsService) service).isEventEnabled("ServiceResponse"));

		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("serviceID", "getAccounts");
		Hashtable<String, String> options = new Hashtable<String, String>();
		options.put("method", "post");
		RecordingFunction fn = new RecordingFunction();
		RequestManager manager = RequestManager.getInstance();
		manager.sendRequest(backend.url("/MWServlet"), params.entrySet().iterator(), null, options, KonyMain.getHandler(),
				new RequestCallback(manager, fn, null));
		waitFor(() -> backend.to("/metrics/custom").size() == 2);
		JSONObject request = reports().get(0).getJSONArray("events").getJSONObject(0);
		assertEquals("ServiceRequest", request.getString("evttype"));
		assertEquals("getAccounts", request.getString("evtSubType"));
		JSONObject response = reports().get(1).getJSONArray("events").getJSONObject(0);
		assertEquals("ServiceResponse", response.getString("evttype"));
		// the backend has no such service: the failed response is reported with its HTTP code
		assertEquals(404, new JSONObject(response.getString("metaData")).getInt("httpcode"));

		// a widget's UI event
		LuaWidget widget = new LuaWidget() {
			public String getType() {
				return "Button";
			}

			public View getWidget() {
				return null;
			}
		};
		widget.reportUIEvent("Gesture", "SWIPE_1");
		waitFor(() -> backend.to("/metrics/custom").size() == 3);
		JSONObject gesture = reports().get(2).getJSONArray("events").getJSONObject(0);
		assertEquals("Gesture", gesture.getString("evttype"));
		assertEquals("SWIPE_1", gesture.getString("evtSubType"));
	}

	@Test
	public void eventConfigWithoutBufferSizeIsApplied() throws Exception {
		Object service = startMetrics();
		// The index-2 call gets one number fewer than in the other tests; a single Touch event
		// must still be posted.
		metrics.execute(2, new Object[] {service, "Instant", 1.0});
		metrics.execute(13, new Object[] {service, 1.0});
		metrics.execute(3, new Object[] {service, "Touch", "btnNext", "frmLogin"});
		waitFor(() -> backend.to("/metrics/custom").size() == 1);
	}
}
