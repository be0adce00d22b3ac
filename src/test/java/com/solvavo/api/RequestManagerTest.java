/*
 * Sends real HTTP requests through RequestManager to a LocalServer and reads the RequestCallback
 * results. The callback must come three times, with first arguments 100.0, 200.0 and 400.0. The
 * test checks the body of the last call for GET and POST parameters, a redirect and a gzip
 * response, and that the callback runs on the VM handler's thread. A port with nothing listening
 * must fail with opstatus 1000.
 */
package com.solvavo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.quaranex.token.ApacheHttpRunner;
import com.quaranex.token.BogotaMobileBank;
import com.solvavo.RecordingFunction;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSONString;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.net.ServerSocket;
import java.util.Hashtable;

import app.animation.UrlConnectionCookieManager;
import app.animation.LocalServer;

@RunWith(ApacheHttpRunner.class)
public class RequestManagerTest {

    /** A script callback that also notes the thread it runs on. */
    private static final class Callback extends RecordingFunction {
        /**
         * volatile because it is written on the thread running the callback and read on the test
         * thread.
         */
        volatile Thread thread;

        @Override
        public Object[] execute(Object[] args) {
            thread = Thread.currentThread();
            return super.execute(args);
        }
    }

    /** Sends through RequestManager with a RequestCallback; answers the final (status 400) call's arguments. */
    private static Object[] send(Callback fn, String url, String method, String... kv) throws Exception {
        Hashtable<String, String> params = new Hashtable<>();
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        Hashtable<String, String> options = new Hashtable<>();
        options.put("method", method);
        RequestManager manager = RequestManager.getInstance();
        manager.sendRequest(url, params.entrySet().iterator(), null, options, KonyMain.getHandler(),
                new RequestCallback(manager, fn, null));
        // next waits up to 5 s per call, and the three calls must come in this order.
        assertEquals(100.0, fn.next()[0]);
        assertEquals(200.0, fn.next()[0]);
        Object[] last = fn.next();
        assertEquals(400.0, last[0]);
        return last;
    }

    private static String body(Object[] result) {
        return ((KonyJSONString) result[1]).getContent();
    }

    @Test
    public void getPostRedirectGzipOnScriptThreadAndFailureCode() throws Exception {
        Robolectric.buildActivity(BogotaMobileBank.class).setup();
        UrlConnectionCookieManager.clearAll(); // the cookie store is static: drop what another test left
        LocalServer server = LocalServer.http();
        try {
            Callback fn = new Callback();
            Object[] get = send(fn, server.base + "/echo", "get", "q", "1");
            // The echo body's parts are separated by '|'; a GET carries its parameters in the
            // second part, as "q=1&".
            assertEquals("GET|q=1&||null", body(get));
            assertSame(KonyMain.getVmHandler().getLooper().getThread(), fn.thread);
            LuaTable http = (LuaTable) ((KonyJSONString) get[1]).getMetaData().getTable("httpresponse");
            assertEquals(200.0, http.getTable("responsecode"));

            // The POST body is form-encoded in UTF-8, so the space becomes '+' and "í" becomes
            // %C3%AD.
            assertEquals("POST|null|name=Ana+Mar%C3%ADa|null", body(send(fn, server.base + "/echo", "post", "name", "Ana María")));
            assertEquals("GET|from=redirect||null", body(send(fn, server.base + "/redirect", "get")));
            assertEquals("zipped", body(send(fn, server.base + "/gzip", "get")));

            int closedPort;
            // Binding port 0 and closing the socket at once gives a local port with nothing
            // listening, so the request fails to connect.
            try (ServerSocket s = new ServerSocket(0)) {
                closedPort = s.getLocalPort();
            }
            LuaTable failure = (LuaTable) send(fn, "http://127.0.0.1:" + closedPort + "/echo", "get")[1];
            assertEquals(1000.0, failure.getTable("opstatus"));
        } finally {
            server.stop();
        }
    }
}
