package com.solvavo.api.db;

/**
 * A query result read row by row; numeric getters answer Objects so that text that is not a number
 * can come back as it is.
 */
public interface IKonySQLCursor {
    void close();

    int getColumnCount();

    int getColumnIndex(String columnName);

    String getColumnName(int i);

    int getCount();

    Object getFloat(int i);

    Object getLong(int i);

    String getString(int i);

    Object getBlob(int i);

    boolean isBlob(int i);

    boolean isFloat(int i);

    boolean isLong(int i);

    boolean isNull(int i);

    boolean isString(int i);

    boolean isInstanceOfAbstractWindowedCursor();

    boolean moveToFirst();

    boolean moveToNext();
}
