/*
 * Drives the browser, map and chart widgets of a started app, with the test doing the script's
 * part. The browser test loads inline HTML and then a LocalServer URL, checks that a stored cookie
 * reaches the WebView's cookie store, and calls the two JavaScript interfaces the widget
 * registers, playing the page's side itself. The map test checks the pins and polylines kept by
 * the widget's controller, hands it a GoogleMap whose delegates are dynamic proxies that record
 * every call, and runs kony.map functions, including searchRoutes against a JDK HttpServer. The
 * chart test builds a ChartView and a JSON-driven ChartWidgetLayout and checks their first child
 * and height.
 */
package com.solvavo.api.ui;

import static com.solvavo.Tables.list;
import static com.solvavo.Tables.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.quaranex.token.ApacheHttpRunner;
import com.quaranex.token.AppHost;
import com.quaranex.token.BogotaMobileBank;
import com.solvavo.RecordingFunction;
import com.solvavo.android.KonyMain;
import com.solvavo.chartenginterface.AChartEngineInterface;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpCookie;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.animation.UrlConnectionCookieManager;
import app.animation.LocalServer;

/** Browser, map and chart widgets in the started app; the script's part is done by the test. */
@RunWith(ApacheHttpRunner.class)
public class BrowserMapChartTest {

    /** A global function of the script: keeps its arguments. */
    static final class PageScript implements Library {
        /**
         * Every call from the page is kept here and read back through next().
         */
        final RecordingFunction calls = new RecordingFunction();

        /**
         * The method index is ignored, since getMethods lists only one method.
         */
        public Object[] execute(int i, Object[] args) {
            return calls.execute(args);
        }

        public String[] getMethods() {
            return new String[] {"onPageMessage"};
        }

        /**
         * The empty namespace matches the register call below, which makes onPageMessage a global
         * function the hybrid bridge can find by name.
         */
        public String getNameSpace() {
            return "";
        }
    }

    @Test
    public void browserLoadsHtmlAndUrlSyncsCookiesAndPageCallsReachTheScript() throws Exception {
        BogotaMobileBank activity = AppHost.start();
        PageScript script = new PageScript();
        KonyMain.getLibraryRegistry().register("", script);
        // a cookie in the app's store (as a response puts it there), which the browser syncs before its load
        LocalServer server = LocalServer.http();
        // The domain and path are set so that the cookie applies to every URL under server.base.
        HttpCookie cookie = new HttpCookie("sid", "abc");
        cookie.setDomain("127.0.0.1");
        cookie.setPath("/");
        UrlConnectionCookieManager.loadCookiesFor(server.base + "/").add(new URI(server.base + "/"), cookie);
        RecordingFunction started = new RecordingFunction();
        // htmlString makes the first load a data load rather than a URL load; the onPageStarted
        // callback is recorded so the test can check what it receives.
        BrowserWidget browser = new BrowserWidget(table("id", "web", "htmlString", "<p>Hi</p>",
                "enableNativeCommunication", true, "onPageStarted", started));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(browser.getWidget());
        // Runs 20 ms of main-looper time so that the widget's posted load takes place.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        ShadowWebView web = shadowOf(browser.webView);
        assertEquals("<p>Hi</p>", web.getLastLoadDataWithBaseURL().data);

        // Setting the request URL config starts a URL load; the cookie assertion that follows
        // shows the app's cookies were copied into the WebView's CookieManager before it.
        browser.setTable(BrowserWidget.ATTR_REQUEST_URL_CONFIG, table("URL", server.base + "/echo"));
        ShadowLooper.idleMainLooper();
        assertEquals(server.base + "/echo", web.getLastLoadedUrl());
        assertTrue(android.webkit.CookieManager.getInstance().getCookie(server.base + "/echo").contains("sid=abc"));
        // The shadow WebView records loads without calling its client, so the test calls
        // onPageStarted itself; the callback gets the widget as its first argument.
        web.getWebViewClient().onPageStarted(browser.webView, server.base + "/echo", null);
        assertSame(browser, started.next()[0]);
        server.stop();

        // the page calls the hybrid interface: the script function runs with its argument
        Object bridge = web.getJavascriptInterface("androidhybrid");
        // The bridge is only known as Object here, so executeFunction is called by reflection; it
        // returns true once the script function has run.
        assertEquals(true, bridge.getClass().getMethod("executeFunction", String.class, String.class)
                .invoke(bridge, "onPageMessage", "hello"));
        assertEquals("hello", script.calls.next()[0]);
        // a script evaluated in the page: its result comes back through evalJsInterfaceCallback
        RecordingFunction result = new RecordingFunction();
        // pendingArg is the function that receives the evaluated result.
        SyncScriptEvaluator evaluator = new SyncScriptEvaluator(browser);
        evaluator.pendingArg = result;
        new SyncScriptCallTask(evaluator, "document.title").run();
        // The script is sent as a javascript: URL that passes eval's result to setReturnValue with
        // request id 1.
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:window.evalJsInterfaceCallback.setReturnValue(1, eval("));
        Object callback = web.getJavascriptInterface("evalJsInterfaceCallback");
        // The test answers as the page would, with id "1" so that it matches the pending request,
        // and "Title" then reaches the result callback.
        callback.getClass().getMethod("setReturnValue", String.class, String.class).invoke(callback, "1", "Title");
        assertEquals("Title", result.next()[0]);
    }

    /** Google's map objects talk to Play services' delegates: these record the calls instead. */
    private static <T> T recorder(Class<T> type, List<String> calls, List<Object[]> args) {
        // Each call on the proxy adds its name and its arguments at the same index of the two
        // lists, so an argument can be found through indexOf on calls. Interface return types get
        // a new recorder that shares the lists, so calls on objects the delegate hands out are
        // recorded too; booleans return false, floats 0f, ints 0, and every other type null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, a) -> {
            calls.add(m.getName());
            args.add(a);
            Class<?> r = m.getReturnType();
            if (r.isInterface()) {
                return recorder(r, calls, args);
            }
            if (r == boolean.class) {
                return false;
            }
            return r == float.class ? (Object) 0f : r == int.class ? (Object) 0 : null;
        }));
    }

    @Test
    public void mapWidgetDrawsThroughTheLibraryAndMapApiWorksOnItsInput() throws Exception {
        AppHost.start();
        // One pin gives its coordinates as strings and the other as numbers, so both forms are
        // accepted.
        MapWidget map = new MapWidget(table("id", "map", "locationData",
                list(table("id", "a", "lat", "4.6", "lon", "-74.1", "name", "A"), table("id", "b", "lat", 6.2, "lon", -75.6))));
        View view = map.getWidget();
        assertTrue(view instanceof KonyMapV2View);
        // The assertion below shows how lineColor is read: "ff0000ff" as red, green, blue and then
        // alpha, which is ARGB 0xffff0000.
        AppHost.call("kony.ui.Map", "addPolyline", map, table("id", "route", "locations",
                list(table("lat", 4.6, "lon", -74.1), table("lat", 6.2, "lon", -75.6)), "polylineConfig", table("lineColor", "ff0000ff")));
        AppHost.call("kony.ui.Map", "addPin", map, table("id", "c", "lat", 3.4, "lon", -76.5));
        // The pin is removed by matching its id "a", which leaves "b" and then "c" in the order
        // they were added.
        AppHost.call("kony.ui.Map", "removePin", map, table("id", "a", "lat", 4.6, "lon", -74.1));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("b", "c"), new ArrayList<>(map.konyMap.controller.pins.keySet()));
        assertEquals(0xffff0000, map.konyMap.controller.polylines.get("route").getColor());
        // Before Play services has handed over a map, getBounds returns LuaNil.nil.
        assertSame(LuaNil.nil, AppHost.call("kony.ui.Map", "getBounds", map)[0]);
        try {
            // A non-boolean visibility, "yes", must raise a LuaError with code 11001.
            AppHost.call("kony.ui.Map", "setCalloutVisibility", map, "yes", table("id", "b"));
            fail();
        } catch (LuaError e) {
            assertEquals(11001, e.code);
        }

        // Play services hands over the map: everything is drawn and the camera fits the pins once loaded
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        // Both lists are synchronized because the proxies may be called from threads other than
        // the test's.
        List<Object[]> args = Collections.synchronizedList(new ArrayList<>());
        // Installs a recorder as the camera-update delegate, so newLatLngBounds is recorded
        // alongside the map calls.
        CameraUpdateFactory.zza(recorder(ICameraUpdateFactoryDelegate.class, calls, args));
        new MapReadyCallback(map).onMapReady(new GoogleMap(recorder(IGoogleMapDelegate.class, calls, args)));
        ShadowLooper.idleMainLooper();
        // Two markers, for pins "b" and "c", and one polyline are drawn, but the camera does not
        // move before the map has loaded.
        assertEquals(2, Collections.frequency(calls, "addMarker"));
        assertEquals(1, Collections.frequency(calls, "addPolyline"));
        assertFalse(calls.contains("moveCamera"));
        // The listener passed to setOnMapLoadedCallback is taken from the recorded arguments and
        // invoked by reflection, with setAccessible in case its class is not public.
        Object loaded = args.get(calls.indexOf("setOnMapLoadedCallback"))[0];
        Method onMapLoaded = loaded.getClass().getMethod("onMapLoaded");
        onMapLoaded.setAccessible(true);
        onMapLoaded.invoke(loaded);
        // Once loaded, the camera is fitted to the pins with a bounds update followed by a move.
        assertTrue(calls.contains("newLatLngBounds") && calls.contains("moveCamera"));

        // kony.map on given input; searchRoutes asks a local directions service through RequestManager
        LuaTable square = list(table("lat", 0.0, "lon", 0.0), table("lat", 0.0, "lon", 1.0),
                table("lat", 1.0, "lon", 1.0), table("lat", 1.0, "lon", 0.0));
        // The square runs from 0 to 1 in both latitude and longitude: (0.5, 0.5) lies inside it
        // and (2.0, 0.5) does not.
        assertEquals(true, AppHost.call("kony.map", "containsLocation", 1.0, table("lat", 0.5, "lon", 0.5), table("locations", square))[0]);
        assertEquals(false, AppHost.call("kony.map", "containsLocation", 1.0, table("lat", 2.0, "lon", 0.5), table("locations", square))[0]);
        // One degree of longitude at the equator is about 111,320 m; the check allows 500 m either
        // way.
        double metres = (Double) AppHost.call("kony.map", "distanceBetween", table("lat", 0.0, "lon", 0.0), table("lat", 0.0, "lon", 1.0))[0];
        assertEquals(111_320, metres, 500);
        // The test only checks decode against the values asserted for the first two points.
        LuaTable path = (LuaTable) AppHost.call("kony.map", "decode", "_p~iF~ps|U_ulLnnqC")[0];
        assertEquals(38.5, (Double) ((LuaTable) path.list.get(0)).getTable("lat"), 1e-9);
        assertEquals(-120.95, (Double) ((LuaTable) path.list.get(1)).getTable("lon"), 1e-9);

        // Port 0 picks a free port. The handler keeps the raw query and answers with a route whose
        // overview_polyline points are the first part of the string decoded above, so its first
        // point matches that earlier first point.
        HttpServer directions = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String[] query = new String[1];
        directions.createContext("/directions", ex -> {
            query[0] = ex.getRequestURI().getRawQuery();
            byte[] out = "{\"status\":\"OK\",\"routes\":[{\"overview_polyline\":{\"points\":\"_p~iF~ps|U\"}}]}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        directions.start();
        RecordingFunction routes = new RecordingFunction();
        RecordingFunction failed = new RecordingFunction();
        // The origin's coordinates are joined with a comma, which appears URL-encoded as %2C in
        // the query; the destination address is passed as it stands and transportMode becomes
        // mode.
        AppHost.call("kony.map", "searchRoutes", table("directionServiceUrl",
                "http://127.0.0.1:" + directions.getAddress().getPort() + "/directions",
                "origin", table("lat", 4.6, "lon", -74.1), "destination", table("address", "Cali"), "transportMode", "walking"),
                routes, failed);
        LuaTable found = (LuaTable) routes.next()[0];
        directions.stop(0);
        assertTrue(query[0], query[0].contains("origin=4.6%2C-74.1") && query[0].contains("destination=Cali") && query[0].contains("mode=walking"));
        LuaTable point = (LuaTable) ((LuaTable) ((LuaTable) found.list.get(0)).getTable("polylinePoints")).list.get(0);
        assertEquals(38.5, (Double) point.getTable("lat"), 1e-9);
        // Without a service URL or a destination, the failure callback gets 0.0.
        AppHost.call("kony.map", "searchRoutes", table("origin", table("lat", 1.0, "lon", 1.0)), routes, failed);
        assertEquals(0.0, failed.next()[0]);
    }

    @Test
    public void chartWidgetRendersItsDataThroughTheEngine() throws Exception {
        AppHost.start();
        ChartView chart = new ChartView(KonyMain.getActContext());
        // The type given here is passed on to the ChartCanvas that build adds as the first child.
        chart.setType(2);
        chart.build();
        AChartEngineInterface.ChartCanvas canvas = (AChartEngineInterface.ChartCanvas) chart.getChildAt(0);
        assertEquals(2, canvas.type);
        com.datavisualization.chartInterfacejson.KGLChartInterfaceJson json =
                new com.datavisualization.chartInterfacejson.KGLChartInterfaceJson("{\"height\":50,\"series\":[1,2,3]}");
        ChartWidgetLayout layout = new ChartWidgetLayout(KonyMain.getActContext(), json, "chart1");
        layout.build();
        View drawn = layout.getChildAt(0);
        assertEquals("{\"height\":50,\"series\":[1,2,3]}", drawn.getTag());
        // The expected height is half of the longer screen side minus 100, with a tolerance of 1:
        // for example, a longer side of 800 px gives (800 - 100) / 2 = 350.
        int screen = Math.max(chart.getResources().getDisplayMetrics().heightPixels, chart.getResources().getDisplayMetrics().widthPixels) - 100;
        assertEquals(screen / 2, layout.getLayoutParams().height, 1);
    }
}
