package com.wellato.sdk.services.sync.listener;

/**
 * Row counts of a sync session, made by the engine.
 */
public class SyncRowContext {
}
