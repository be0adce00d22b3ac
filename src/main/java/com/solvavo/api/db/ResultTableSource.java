package com.solvavo.api.db;

/**
 * Where a task's result tables go: postToHandler says whether its tasks run on the handler's
 * thread.
 */
final class ResultTableSource {
    // Tasks queued since the last clean-up; TaskQueueThread resets it every tenth task.
    //
    static int taskCounter = 0;

    boolean postToHandler;

    ResultTableSource(boolean postToHandler) {
        this.postToHandler = postToHandler;
    }
}
