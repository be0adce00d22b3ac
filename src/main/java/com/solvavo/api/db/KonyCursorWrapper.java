/*
 * Adapts an Android Cursor to IKonySQLCursor, mostly by direct delegation. The constructor records
 * whether the cursor is an AbstractWindowedCursor, because the column-type tests cast to that
 * class. The numeric getters return a Double when the column text parses, and the raw string
 * otherwise.
 */
package com.solvavo.api.db;

import android.database.AbstractWindowedCursor;
import android.database.Cursor;

public final class KonyCursorWrapper implements IKonySQLCursor {
    private Cursor cursor = null;
    /**
     * Cleared in the constructor for a non-windowed cursor; it never changes afterwards.
     */
    private boolean windowed = true;

    public KonyCursorWrapper(final Cursor c) {
        cursor = c;
        if (!(cursor instanceof AbstractWindowedCursor)) {
            windowed = false;
        }
    }

    @Override
    public final void close() {
        cursor.close();
    }

    @Override
    public final int getColumnCount() {
        return cursor.getColumnCount();
    }

    @Override
    public final int getColumnIndex(final String columnName) {
        return cursor.getColumnIndex(columnName);
    }

    @Override
    public final String getColumnName(final int i) {
        return cursor.getColumnName(i);
    }

    @Override
    public final int getCount() {
        return cursor.getCount();
    }

    @Override
    public final Object getFloat(final int i) {
        // "3.5" gives Double 3.5, while "abc" or a null column makes the Double constructor throw,
        // so the string itself (or null) is returned.
        final String str = cursor.getString(i);
        try {
            return new Double(str);
        } catch (final Exception e) {
        }
        return str;
    }

    @Override
    public final Object getLong(final int i) {
        // This also yields a Double, so "7" becomes 7.0 rather than a Long.
        final String str = cursor.getString(i);
        try {
            return new Double(str);
        } catch (final Exception e) {
        }
        return str;
    }

    @Override
    public final String getString(final int i) {
        return cursor.getString(i);
    }

    @Override
    public final boolean isBlob(final int i) {
        // The cast throws ClassCastException on a non-windowed cursor, so check
        // isInstanceOfAbstractWindowedCursor first; isFloat, isLong, isNull and isString share
        // this rule.
        return ((AbstractWindowedCursor) cursor).isBlob(i);
    }

    @Override
    public final boolean isFloat(final int i) {
        return ((AbstractWindowedCursor) cursor).isFloat(i);
    }

    @Override
    public final boolean isInstanceOfAbstractWindowedCursor() {
        return windowed;
    }

    @Override
    public final boolean isLong(final int i) {
        return ((AbstractWindowedCursor) cursor).isLong(i);
    }

    @Override
    public final boolean isNull(final int i) {
        return ((AbstractWindowedCursor) cursor).isNull(i);
    }

    @Override
    public final boolean isString(final int i) {
        return ((AbstractWindowedCursor) cursor).isString(i);
    }

    @Override
    public final boolean moveToFirst() {
        return cursor.moveToFirst();
    }

    @Override
    public final boolean moveToNext() {
        return cursor.moveToNext();
    }

    @Override
    public final Object getBlob(final int i) {
        return cursor.getBlob(i);
    }
}
