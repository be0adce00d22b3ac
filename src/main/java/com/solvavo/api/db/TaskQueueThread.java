package com.solvavo.api.db;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.BlockingRunnable;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

//
// Queue of database tasks, and a thread
// that runs tasks in the queue.
//
final class TaskQueueThread extends Thread {

    // List of tasks to execute.
    //
    private static Queue tasks = new LinkedList();

    /**
     * The only way to build a thread is through the package-private constructor below; its byte
     * argument is ignored.
     */
    private TaskQueueThread() {
    }

    TaskQueueThread(byte unused) {
        this();
    }

    // Return something from the task queue, or null when there's
    // no task available.
    //
    private static Task pollTask() {
        Task task = null;
        try {
            // Pop something from the queue; this throws an
            // exception when there's nothing in the queue.
            //
            synchronized (tasks) {
                task = (Task)tasks.remove();
            }
        }
        catch (NoSuchElementException e) {
        }
        return task;
    }

    //
    // Public interface
    //

    // Add a task to the queue.
    //
    public final synchronized void enqueue(Task task) {
        // Every tenth task we let the app clean up and run the GC.
        //
        if (++ResultTableSource.taskCounter % 10 == 0) {
            // This runs when the incremented counter hits 10, 20 and so on; since it is then reset
            // to 0, in practice it fires every tenth enqueue.
            KonyMain.getAppInstance().cleanUp(task.handler);

            // Run the GC.
            //
            System.gc();

            // Reset the counter.
            //
            ResultTableSource.taskCounter = 0;
        }

        // Queue the task.
        //
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    // Run tasks pulled from the queue.  Run in its own
    // thread so it can execute tasks asynchronously.
    //
    @Override
    public final void run() {
        // Get a task to run.
        //
        Task[] task = { pollTask() };

        // Main loop - process all tasks in queue until it's empty.
        //
        while (task[0] != null) {
            if (task[0].source.postToHandler) {
                // Run the task on the handler's thread and wait
                // until it has finished.
                //
                BlockingRunnable runnable = new BlockingRunnable(new MainThreadTask(this, task));

                // The task array is shared with MainThreadTask, so the next poll must not replace
                // slot 0 until await() returns.
                task[0].handler.post(runnable);
                runnable.await();
            }
            else {
                // Execute it here.
                //
                task[0].execute();
            }

            // Polling under the same lock as enqueue keeps the queue from being read and written
            // at the same time.
            synchronized(this) {
                // Fetch the next task; stop when the queue is empty.
                //
                task[0] = pollTask();
                // Once the loop ends the thread finishes; tasks enqueued afterwards need a new
                // thread to run them.
                if (task[0] == null)
                    break;
            }
        }
    }
}
