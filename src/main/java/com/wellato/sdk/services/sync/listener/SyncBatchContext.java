/*
 * Sync context for one batch: total row counts, per-table counts keyed by name, and the summary.
 */
package com.wellato.sdk.services.sync.listener;

import java.util.Map;

public interface SyncBatchContext extends SyncContext {

    SyncRowContext getTotalRowContext();

    Map<String, SyncRowContext> getSyncTableRowContextMap();

    SyncSummaryContext getSyncSummaryContext();
}
