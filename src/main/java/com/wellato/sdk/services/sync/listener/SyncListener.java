package com.wellato.sdk.services.sync.listener;

/**
 * Listener of a sync session, called by the engine.
 */
public interface SyncListener {
}
