package com.wellato.sdk.services.sync.listener;

import java.util.Map;

/**
 * The implementation of {@link SyncSummaryContext} class.<br/>
 * This class provide the implementation of all the functionality needed for SyncSummaryContext.<br/>
 * Each instance wraps a native context pointer.
 */
public final class SyncSummaryContextImpl extends SyncContextImpl implements SyncSummaryContext {

    /**
     * Unlike the batch context, this class defines no finalizer, so it releases nothing itself.
     */
    public SyncSummaryContextImpl(final long contextPtr) {
        super(contextPtr);
    }

    /**
     * Returns Sync row context that contains information about the overall sync.
     *
     * @return {@link SyncRowContext}
     */
    @Override
    public SyncRowContext getTotalRowContext() {
        // Reads the overall row counts from the same native pointer that is passed to the
        // constructor.
        return (SyncRowContext) getTotalRowContextJNI(contextPtr);
    }

    private native Object getTotalRowContextJNI(long ptr);

    /**
     * Returns the table-wise contexts in case of batch download or upload.
     *
     * @return a Map having (key,value) as (Table name, {@link SyncRowContext})
     */
    @Override
    public Map<String, SyncRowContext> getSyncTableRowContextMap() {
        // Unchecked cast from the native result; entries are typed only by what the native side
        // puts in.
        return (Map<String, SyncRowContext>) getSyncTableRowContextMapJNI(contextPtr);
    }

    private native Object getSyncTableRowContextMapJNI(long ptr);

}
