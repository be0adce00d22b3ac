package com.wellato.sdk.services.sync;

import android.text.TextUtils;

import com.wellato.sdk.services.sync.query.Query;

import java.util.ArrayList;
import java.util.List;

/** 
 * Implementation of {@link Query}.
 * 
 * @param <T> business object this query will run on
 */
final class QueryImpl<T> implements Query<T> {
    
    /**
     * Builder state; every adder appends, so repeated calls accumulate columns rather than replace
     * them.
     */
    private List<String> selectColumns = new ArrayList<>();
    private String tableName;
    private String whereClause;
    private List<String> orderByColumns = new ArrayList<>();
    /**
     * Boxed so null means unset; only non-null values emit LIMIT or OFFSET, except that an offset
     * without a limit also emits an unbounded LIMIT.
     */
    private Integer limit;
    private Integer offset;
    private boolean isDistinct;
    private List<String> groupByColumns = new ArrayList<>();
    private String havingClause;
    private Class<T> clazz;
    
    public QueryImpl() {
    }
    
    @Override
    public Query<T> addSelectColumn(String... columns) {
        for (String column : columns) {
            selectColumns.add(column);
        }
        return this;
    }
    
    @Override
    public Query<T> from(String table) {
        tableName = table;
        return this;
    }

    @Override
    public Query<T> addWhereClause(String pWhereClause) {
        whereClause = pWhereClause;
        return this;
    }
    
    @Override
    public Query<T> addOrderByColumn(String... columns) {
        for (String column : columns) {
            orderByColumns.add(column);
        }
        return this;
    }
    
    /**
     * Appends " DESC" to each name, so addOrderByColumnDescending("a") adds "a DESC"; mixed calls
     * keep their order.
     */
    @Override
    public Query<T> addOrderByColumnDescending(String... columns) {
        for (String column : columns) {
            orderByColumns.add(column + " DESC");
        }
        return this;
    }
    
    /**
     * Replaces any earlier limit; a zero limit is still emitted as LIMIT 0.
     */
    @Override
    public Query<T> setLimit(int pLimit) {
        limit = pLimit;
        return this;
    }
    
    @Override
    public Query<T> setOffset(int pOffset) {
        offset = pOffset;
        return this;
    }
    
    @Override
    public Query<T> addGroupByColumn(String... columns) {
        for (String column : columns) {
            groupByColumns.add(column);
        }
        return this;
    }
    
    @Override
    public Query<T> setHavingClause(String pHavingClause) {
        havingClause = pHavingClause;
        return this;
    }
    
    @Override
    public Query<T> SetDistinct(boolean pIsDistinct) {
        isDistinct = pIsDistinct;
        return this;
    }
    
    void setSyncObjectClass(Class<T> clazz) {
        this.clazz = clazz;
    }
    
    /**
     * Gets the sync object class this query is for.
     * 
     * @return class for the current sync object
     */
    @Override
    public Class<T> getSyncObjectClass() {
        return clazz;
    }
    
    /**
     * Builds the SQL query based on the specified attributes.
     * 
     * @return a prepared SQL query
     */
    @Override
    public String prepareSQL() {
        // Clauses are emitted in SQL's required order: SELECT, FROM, WHERE, GROUP BY, HAVING,
        // ORDER BY, LIMIT, OFFSET.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT");
        if(isDistinct) {
            sql.append(" DISTINCT");
        }
        // No chosen columns selects all, giving "SELECT * FROM t".
        if (selectColumns.isEmpty()) {
            sql.append(" *");
        } else {
            sql.append(" ").append(TextUtils.join(", ", selectColumns));    
        }
        // The table name is appended without checks, so a missing from call yields "FROM null".
        sql.append(" FROM ").append(tableName);
        if (!TextUtils.isEmpty(whereClause)) {
            // The where and having clauses are inserted verbatim; callers must supply valid,
            // escaped SQL.
            sql.append(" WHERE ").append(whereClause);    
        }
        if(!groupByColumns.isEmpty()) {
            sql.append(" GROUP BY ").append(TextUtils.join(", ", groupByColumns));
        }
        if(!TextUtils.isEmpty(havingClause)) {
            sql.append(" HAVING ").append(havingClause);
        }
        if(!orderByColumns.isEmpty()) {
            sql.append(" ORDER BY ").append(TextUtils.join(", ", orderByColumns));
        } 
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
        } else if (offset != null) {
            // OFFSET must follow a LIMIT; -1 means no upper bound.
            sql.append(" LIMIT -1");
        }
        // An offset without a limit yields "SELECT * FROM t LIMIT -1 OFFSET 5".
        if (offset != null) {
            sql.append(" OFFSET ").append(offset);
        }
        return sql.toString();
    }
}
