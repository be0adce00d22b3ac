package com.wellato.sdk.services.sync.listener;

import java.util.List;

/**
 * The implementation of {@link SyncUpgradeScriptsContext} class.
 * <br/>
 * This class provides the implementation of all the functionality needed for SyncUpgradeScripts.
 * <br/>
 * The constructor is protected, so consumers cannot create instances of this class directly.
 */
public class SyncUpgradeScriptsContextImpl extends SyncContextImpl implements SyncUpgradeScriptsContext {

    /**
     * Protected so the context is built around a pointer supplied by the sync layer.
     */
    protected SyncUpgradeScriptsContextImpl(final long contextPtr) {
        super(contextPtr);
    }

    /**
     * Returns the update scripts held by the native context.
     * @return list of update scripts
     */
    @Override
    public List<String> getUpdateScripts() {
        // Unchecked cast: the list elements are assumed to be Strings built by native code.
        return (List<String>) getUpdateScriptsJNI(contextPtr);
    }

    private native Object getUpdateScriptsJNI(long ptr);
}
