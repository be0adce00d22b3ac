package com.wellato.sdk.services.sync.listener;

/**
 * State of a sync session handed to the listener by the engine.
 */
public interface SyncContext {
}
