package com.wellato.sdk.services.sync.listener;

/**
 * The implementation of {@link SyncErrorContext} class.
 * <br/>
 * This class provides the implementation of the all the functionalities needed for SyncErrorContext.
 * <br/>
 * The constructor is protected, so consumers cannot create instances of this class directly.
 */
public class SyncErrorContextImpl extends SyncContextImpl implements SyncErrorContext {
    /**
     * Protected, so instances come from this package or subclasses, with the native pointer
     * supplied by the caller.
     */
    protected SyncErrorContextImpl(final long contextPtr) {
        super(contextPtr);
    }

    /**
     * Returns the error information
     *
     * @return {@link ErrorInfo}
     */
    @Override
    public ErrorInfo getErrorInfo() {
        // The cast assumes the native side returns an ErrorInfo for this pointer.
        return (ErrorInfo) getErrorInfoJNI(contextPtr);
    }

    private native Object getErrorInfoJNI(long ptr);

    private native void clearJNI(long ptr);

}
