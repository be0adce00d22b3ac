/*
 * Wraps a compiled SQLiteStatement for inserts and update/delete calls, and turns any Android
 * SQLException into an SQLExceptionWrapper.
 */
package com.solvavo.api.db;

import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import com.solvavo.android.KonyMain;

public final class SQLiteStatementWrapper implements IKonySQLStatement {
    private SQLiteStatement statement = null;

    public SQLiteStatementWrapper(final SQLiteStatement stmt) {
        statement = stmt;
    }

    @Override
    public final void bindObjectToProgram(final int pos, final Object oJavaValue) {
        DatabaseUtils.bindObjectToProgram(statement, pos, oJavaValue);
    }

    @Override
    public final long executeInsert() {
        try {
            return statement.executeInsert();
        } catch (final SQLException e) {
            throw new SQLExceptionWrapper(e);
        }
    }

    @Override
    public final int executeUpdateDelete(final IKonySQLDatabase db, final String query, final Object[] bindArgs) {
        try {
            int iValueReturn;
            // From Honeycomb on, the arguments are bound to the statement and it runs directly; db
            // and query go unused on that path.
            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB) {
                if (bindArgs != null) {
                    for (int i = 0, length = bindArgs.length; i < length; i++) {
                        // SQLite bind positions start at 1, so bindArgs[0] goes to position 1.
                        bindObjectToProgram(i + 1, bindArgs[i]);
                    }
                }
                iValueReturn = statement.executeUpdateDelete();
            } else {
                // Older versions run the query text through db and ignore the compiled statement,
                // then read the affected-row count from getLastChangeCount.
                if (bindArgs != null) {
                    db.execSQL(query, bindArgs);
                } else {
                    db.execSQL(query);
                }
                iValueReturn = db.getLastChangeCount();
            }
            return iValueReturn;
        } catch (final SQLException e) {
            throw new SQLExceptionWrapper(e);
        }
    }
}
