/*
 * Sync context that carries the ErrorInfo of a session error.
 */
package com.wellato.sdk.services.sync.listener;

public interface SyncErrorContext extends SyncContext {

    ErrorInfo getErrorInfo();
}
