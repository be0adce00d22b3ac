/*
 * Builds a SELECT over the sync object class T. Each builder method returns a Query<T>, so the
 * calls can be chained. prepareSQL renders the text that is built up.
 */
package com.wellato.sdk.services.sync.query;

/**
 * A SELECT on one sync object, built step by step.
 */
public interface Query<T> {

    Query<T> addSelectColumn(String... columns);
    Query<T> from(String table);
    Query<T> addWhereClause(String pWhereClause);
    Query<T> addOrderByColumn(String... columns);
    Query<T> addOrderByColumnDescending(String... columns);
    Query<T> setLimit(int pLimit);
    Query<T> setOffset(int pOffset);
    Query<T> addGroupByColumn(String... columns);
    Query<T> setHavingClause(String pHavingClause);
    Query<T> SetDistinct(boolean pIsDistinct);
    Class<T> getSyncObjectClass();
    String prepareSQL();
}
