package com.solvavo.api.db;

/**
 * A compiled SQL statement; positions of bound values start at 1.
 */
public interface IKonySQLStatement {
    void bindObjectToProgram(int pos, Object value);

    long executeInsert();

    int executeUpdateDelete(IKonySQLDatabase db, String query, Object[] bindArgs);
}
