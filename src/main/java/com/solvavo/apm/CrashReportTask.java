/*
 * When run, queues the CHECK_CRASH_REPORT message for its metrics service, moving the check onto
 * the dispatcher thread.
 */
package com.solvavo.apm;

final class CrashReportTask implements Runnable {

    private ApmMetricsService metrics;

    CrashReportTask(ApmMetricsService sObj) {
        metrics = sObj;
    }

    @Override
    public final void run() {
        ApmDispatcher.dispatchMessage(14/*CHECK_CRASH_REPORT*/, new Object[] {metrics});
    }
}
