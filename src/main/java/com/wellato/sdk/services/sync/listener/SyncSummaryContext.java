/*
 * Sync context that gives total row counts and a map of counts keyed by string.
 */
package com.wellato.sdk.services.sync.listener;

import java.util.Map;

public interface SyncSummaryContext extends SyncContext {

    SyncRowContext getTotalRowContext();

    Map<String, SyncRowContext> getSyncTableRowContextMap();
}
