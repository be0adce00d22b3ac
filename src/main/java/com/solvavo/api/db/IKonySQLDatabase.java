package com.solvavo.api.db;

/**
 * The database a statement runs on when it cannot run by itself.
 */
public interface IKonySQLDatabase {
    void execSQL(String query);

    void execSQL(String query, Object[] bindArgs);

    int getLastChangeCount();
}
