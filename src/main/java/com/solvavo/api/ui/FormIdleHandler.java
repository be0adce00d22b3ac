/*
 * On the message queue's first idle moment, clears the idle tracker's listener, and returning
 * false unregisters this handler.
 */
package com.solvavo.api.ui;

import android.os.MessageQueue;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.IdleListener;

final class FormIdleHandler implements MessageQueue.IdleHandler {
    
    FormIdleHandler(Form form) {
        
    }
    
    @Override
    public final boolean queueIdle() {
        KonyMain.getIdleTracker().setListener((IdleListener)null);
        return false;
    }
}
