/*
 * Wraps a scheduled script function. After the function runs, the owning DelayedTask is posted
 * again if it repeats and is not cancelled; otherwise its id is removed from
 * SessionCache.scheduledTasks.
 */
package com.solvavo.api;

import com.solvavo.vm.Function;

final class TaskCallback extends Function {

    private DelayedTask task;
    private Function callback;
    
    public TaskCallback(DelayedTask task, Function callefunc) {
        this.task = task;
        this.callback = callefunc;
    }

    public final synchronized Object[] execute(Object[] args)
        throws Exception {
        callback.execute(args);
        if (task.repeat && !task.cancelled) {
            task.schedule();
        }
        else {
            SessionCache.scheduledTasks.remove(task.taskId);
        }
        return null;
    }
}
