package com.wellato.sdk.services.sync.listener;

/**
 * Error of a sync session, made by the engine.
 */
public class ErrorInfo {
}
