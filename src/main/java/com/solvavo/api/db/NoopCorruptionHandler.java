package com.solvavo.api.db;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

/**
 * Error handler passed when opening a database so that corruption never triggers the default
 * recovery.
 */
final class NoopCorruptionHandler implements DatabaseErrorHandler {
    private NoopCorruptionHandler() {
    }

    // Package-access constructor; the argument is ignored.
    NoopCorruptionHandler(final byte marker) {
        this();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.database.DatabaseErrorHandler#onCorruption(android.database.
     * sqlite.SQLiteDatabase)
     */
    @Override
    public final void onCorruption(final SQLiteDatabase database) {
        // Deliberately does nothing on corruption.
    }
}
