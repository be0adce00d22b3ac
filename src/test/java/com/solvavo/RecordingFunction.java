package com.solvavo;

import com.solvavo.vm.Function;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A script callback for tests: keeps the arguments of each call, in order. */
public class RecordingFunction extends Function {
    private final LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();

    @Override
    public Object[] execute(Object[] args) {
        calls.add(args);
        return null;
    }

    /** The arguments of the next call, running the main looper while waiting (up to 5 s); null when none came. */
    public Object[] next() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            Object[] args = calls.poll(10, TimeUnit.MILLISECONDS);
            if (args != null) {
                return args;
            }
        }
        return null;
    }

    /** True when no call came in the meantime (after letting pending messages run). */
    public boolean none() throws InterruptedException {
        ShadowLooper.idleMainLooper();
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        return calls.isEmpty();
    }
}
