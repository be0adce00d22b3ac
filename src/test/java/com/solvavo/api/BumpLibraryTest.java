/*
 * Runs one bump session through AppHost.call on kony.bump, with a RecordingFunction for status and
 * another for received data. The session must first report 0.0 and "connected". A table sent with
 * sendBumpData then comes back through the data callback with the same fields. After disconnect,
 * status reports 0.0 and "disconnected". Starting without a data function must throw LuaError with
 * code 100.
 */
package com.solvavo.api;

import static com.solvavo.Tables.table;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.quaranex.token.ApacheHttpRunner;
import com.quaranex.token.AppHost;
import com.solvavo.RecordingFunction;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(ApacheHttpRunner.class)
public class BumpLibraryTest {

    @Test
    public void sessionSendsATableBackAndDisconnects() throws Exception {
        AppHost.start();
        RecordingFunction status = new RecordingFunction();
        RecordingFunction data = new RecordingFunction();
        AppHost.call("kony.bump", "startBump", "key", "user", "app", status, data);
        assertArrayEquals(new Object[]{0.0, "connected"}, status.next());
        AppHost.call("kony.bump", "sendBumpData", table("owner", "ana", "amount", 7.0));
        LuaTable received = (LuaTable) data.next()[0];
        assertEquals("ana", received.getTable("owner"));
        assertEquals(7.0, received.getTable("amount"));
        AppHost.call("kony.bump", "disconnect");
        assertArrayEquals(new Object[]{0.0, "disconnected"}, status.next());
        try {
            AppHost.call("kony.bump", "startBump", "key", "user", "app", status);
            fail("start without a data function accepted");
        } catch (LuaError e) {
            assertEquals(100, e.code);
        }
    }
}
