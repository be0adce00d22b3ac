/*
 * Runs a script function after a delay, once or repeatedly, by posting itself through
 * KonyMain.postDelayed. When it fires, it sends its TaskCallback to the script handler saved by
 * schedule, and that callback reschedules repeating tasks. schedule must be called before run,
 * because handler is only set there.
 */
package com.solvavo.api;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

final class DelayedTask implements Runnable {

    long delay;
    String taskId;
    boolean repeat;
    /**
     * Volatile because TaskCallback reads this flag without holding this task's lock.
     */
    volatile boolean cancelled;
    private com.solvavo.vm.VMHandler handler;
    private TaskCallback callback;

    DelayedTask() {
        this.repeat = false;
        this.cancelled = false;
        this.handler = null;
    }

    public final void schedule() {
        this.handler = KonyMain.getScriptHandler();
        KonyMain.postDelayed(this, delay);
    }

    public final synchronized void setCallback(Function callefunc) {
        if (callefunc != null) {
            callback = new TaskCallback(this, callefunc);
        }
        else {
            callback = null;
        }
    }

    public final synchronized void cancel() {
        KonyMain.removeTask(this, this.taskId);
        cancelled = true;
    }
    
    public final void run() {
        synchronized (this) {
            // Checked under the same lock that cancel holds, so once cancel has returned, a later
            // run sends no message.
            if (!cancelled) {
                // Hand the callback over to the script handler for execution
                final Message msg = Message.obtain();
                msg.what = 7;
                msg.obj = callback;
                final Bundle data = new Bundle(2);
                data.putSerializable("hideProgress", true);
                data.putSerializable("keepVKBOpen", true);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }
    }
}
