package com.solvavo.api.db;

/**
 * Thrown by the SQL wrappers; unchecked, like the platform's SQLException it stands for.
 */
public class IKonySQLException extends RuntimeException {
    /**
     * As a RuntimeException it does not have to be declared by the interface methods that throw
     * it.
     */
    public IKonySQLException() {
    }

    public IKonySQLException(String message) {
        super(message);
    }
}
