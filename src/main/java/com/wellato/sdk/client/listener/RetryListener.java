package com.wellato.sdk.client.listener;

/**
 * Listener kept in NetworkOptions for retried requests.
 */
public interface RetryListener {
}
