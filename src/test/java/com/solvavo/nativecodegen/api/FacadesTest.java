/*
 * Exercises the script-facing facades (Timer, JSON, LocalStorage and Map) under Robolectric,
 * passing arguments as Object arrays the way script calls arrive. Each test starts the host with
 * AppHost.start() and then calls a facade's initialize() before using it. Timer callbacks fire
 * only once the test advances the main looper, so results are checked after idling it.
 */
package com.solvavo.nativecodegen.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.quaranex.token.ApacheHttpRunner;
import com.quaranex.token.AppHost;
import com.solvavo.RecordingFunction;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(ApacheHttpRunner.class)
public class FacadesTest {

    @Test
    public void timerJsonAndLocalStorage() throws Exception {
        // Started before any facade's initialize(), and again in the second test so that test does
        // not depend on run order.
        AppHost.start();

        // Timer: a scheduled callback runs after its delay; a cancelled one never runs
        Timer.initialize();
        RecordingFunction fired = new RecordingFunction();
        RecordingFunction cancelled = new RecordingFunction();
        Timer.schedule(new Object[]{"once", fired, 0.5, Boolean.FALSE});
        Timer.schedule(new Object[]{"never", cancelled, 1.0, Boolean.FALSE});
        Timer.cancel(new Object[]{"never"});
        // Advancing the looper clock by 2 seconds passes the 0.5 delay and would also pass the
        // cancelled 1.0 delay, so an empty recorder proves cancel removed it.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNotNull(fired.next());
        assertTrue(cancelled.none());

        // JSON: text to script tables
        JSON.initialize();
        // The JSON array becomes a nested LuaTable, which is why "ids" is cast and measured with
        // size().
        LuaTable parsed = JSON.parse(new Object[]{"{\"owner\":\"ana\",\"ids\":[7,8]}"});
        assertEquals("ana", parsed.getTable("owner"));
        assertEquals(2, ((LuaTable) parsed.getTable("ids")).size());

        // LocalStorage: items keep their type until removed or cleared
        LocalStorage.initialize();
        LocalStorage.setItem(new Object[]{"pin", "1234"});
        // The number goes in as a Double and is expected back as 2.0, not as a string.
        LocalStorage.setItem(new Object[]{"tries", 2.0});
        assertEquals("1234", LocalStorage.getItem(new Object[]{"pin"}));
        assertEquals(2.0, LocalStorage.getItem(new Object[]{"tries"}));
        // Index 1.0 yields "tries", the second key stored.
        assertEquals("tries", LocalStorage.getKey(new Object[]{1.0}));
        LocalStorage.removeItem(new Object[]{"pin"});
        // A missing key reads as LuaNil.nil rather than Java null.
        assertEquals(LuaNil.nil, LocalStorage.getItem(new Object[]{"pin"}));
        LocalStorage.clear();
        assertEquals(LuaNil.nil, LocalStorage.getItem(new Object[]{"tries"}));
    }

    @Test
    public void mapCallsRunAfterInitialize() {
        AppHost.start();

        // Map: after initialize() each call goes through the map library without failing
        Map.initialize();
        LuaTable address = new LuaTable();
        address.setTable("address", "Main Street 1");
        RecordingFunction touched = new RecordingFunction();
        // The test passes only if none of these three calls throws; nothing about the recorder is
        // asserted.
        Map.navigateto(new Object[]{address, touched});
        Map.navigatetolocation(new Object[]{address, touched});
        Map.routelocations(new Object[]{address, touched});
    }
}
