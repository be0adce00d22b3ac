package com.solvavo.api.db;

final class MainThreadTask implements Runnable {

    // Task to run on the handler's thread.
    //
    private Task[] task;

    MainThreadTask(TaskQueueThread thread, Task[] task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // Reads slot 0 when it runs, so the worker must not reassign it before this finishes.
        this.task[0].execute();
    }
}
