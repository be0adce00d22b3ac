package com.wellato.sdk.services.sync.listener;

/**
 * A context held by the engine; contextPtr is its native handle.
 */
public class SyncContextImpl implements SyncContext {

    /**
     * Native handle of the context; it is held by the engine, not this object.
     */
    protected long contextPtr;

    public SyncContextImpl(final long contextPtr) {
        this.contextPtr = contextPtr;
    }
}
