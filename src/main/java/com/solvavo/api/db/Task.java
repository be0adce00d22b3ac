package com.solvavo.api.db;

import android.os.Handler;

/**
 * One unit of database work queued on TaskQueueThread; it runs on the handler's thread when its
 * source asks for that, else on the queue thread.
 */
abstract class Task {
    Handler handler;

    ResultTableSource source;

    Task(ResultTableSource source, Handler handler) {
        this.source = source;
        this.handler = handler;
    }

    abstract void execute();
}
