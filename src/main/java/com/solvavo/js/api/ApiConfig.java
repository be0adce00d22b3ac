package com.solvavo.js.api;

/**
 * Script API settings: useAlternateConnection makes image downloads use the alternate HTTP
 * connection.
 */
public final class ApiConfig {
    /**
     * Process-wide. False keeps image downloads on the default connection.
     */
    public static boolean useAlternateConnection = false;

    private ApiConfig() {
    }
}
