/*
 * Carries either a wrapped Android SQLException or a plain message. getMessage, printStackTrace
 * and toString use the wrapped exception when there is one and otherwise fall back to the
 * superclass.
 */
package com.solvavo.api.db;

import android.database.SQLException;

public final class SQLExceptionWrapper extends IKonySQLException {
    private SQLException sqlException = null;

    public SQLExceptionWrapper(final SQLException e) {
        sqlException = e;
    }

    /**
     * With this constructor sqlException stays null, so every override uses the superclass and the
     * given message.
     */
    public SQLExceptionWrapper(final String str) {
        super(str);
    }

    @Override
    public final String getMessage() {
        if (sqlException != null) {
            return sqlException.getMessage();
        } else {
            return super.getMessage();
        }
    }

    @Override
    public final void printStackTrace() {
        if (sqlException != null) {
            sqlException.printStackTrace();
        } else {
            super.printStackTrace();
        }
    }

    @Override
    public final String toString() {
        if (sqlException != null) {
            return sqlException.toString();
        } else {
            return super.toString();
        }
    }
}
