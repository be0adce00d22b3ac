package com.wellato.sdk.services.sync.listener;

import java.util.Map;

/**
 * The implementation of {@link SyncBatchContext} class.<br/>
 * This class provides the implementation of all the functionality needed for SyncBatchContext.<br/>
 * Each instance wraps a native context pointer and releases it when finalized.
 */
public class SyncBatchContextImpl extends SyncContextImpl implements SyncBatchContext {

    /**
     * Takes a native context pointer; every getter passes it to native code, so it must stay valid
     * for the life of this object.
     */
    public SyncBatchContextImpl(final long contextPtr) {
        super(contextPtr);
    }

    /**
     * Returns Sync row context that contains information about the overall sync.
     *
     * @return {@link SyncRowContext}
     */
    @Override
    public SyncRowContext getTotalRowContext() {
        // The native call returns an untyped Object; the cast assumes the native side builds a
        // SyncRowContext.
        return (SyncRowContext) getTotalRowContextJNI(contextPtr);
    }

    private native Object getTotalRowContextJNI(long ptr);

    /**
     * Returns the table-wise contexts in case of batch download or upload started.
     *
     * @return a Map having (key,value) as (Table name, {@link SyncRowContext})
     */
    @Override
    public Map<String, SyncRowContext> getSyncTableRowContextMap() {
        // Unchecked cast: the map's key and value types are not verified here, so a wrong element
        // type only fails when an entry is read.
        return (Map<String, SyncRowContext>) getSyncTableRowContextMapJNI(contextPtr);
    }

    private native Object getSyncTableRowContextMapJNI(long ptr);

    /**
     * Returns the sync summary context when upload and download batches completed.
     *
     * @return {@link SyncSummaryContext}
     */
    @Override
    public SyncSummaryContext getSyncSummaryContext() {
        return (SyncSummaryContext) getSyncSummaryContextJNI(contextPtr);
    }

    private native Object getSyncSummaryContextJNI(long ptr);

    @Override
    protected void finalize() throws Throwable {
        // Frees the native context before the superclass finalizer runs; after this, contextPtr
        // must not be used again.
        clearJNI(contextPtr);
        super.finalize();
    }

    private native void clearJNI(long ptr);
}
