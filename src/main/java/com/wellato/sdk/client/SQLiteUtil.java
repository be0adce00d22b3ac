package com.wellato.sdk.client;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONObject;

/**
 * This class contains methods related to SQLite queries
 *
 */
class SQLiteUtil {
    private static String TAG = "SQLiteUtil"; 

    /**
     * This method will insert records, one row per Hashtable.
     * @param db - SQLiteDatabase object
     * @param tableName - Name of the table.
     * @param required - rows to be inserted; each Hashtable is stored as JSON in the EventJSON column.
     * @return row ID of the last inserted row, -1 if nothing was inserted.
     * @throws SQLException
     */
    public static long executeInsert(SQLiteDatabase db, String tableName,
            Vector<Hashtable> required) throws SQLException {

        // Stays -1 when the vector is empty, otherwise holds the result of the last insert only;
        // earlier row IDs, including any -1 failures, are overwritten.
        long rowNo = -1;
        ContentValues contentValue;

        // The null check comes before the loop, so a null database throws even when there are no
        // rows to insert.
        if (db != null) {

            for (int index = 0; index < required.size(); index++) {

                contentValue = getContentValuesFromHashTable(required
                        .get(index));

                // Each row is a separate insert with no enclosing transaction, so a failure part
                // way leaves the earlier rows stored.
                rowNo = db.insert(tableName, null, contentValue);

            }
        } else {
            throw new SQLException("DataBase Object is NULL.");
        }

        return rowNo;
    }


    /**
     * This method performs the read operation on the mentioned table.
     * @param db - SQLiteDatabase object
     * @param tableName - Name of the table.
     * @param columnToBeRetreived - The columns to be retrieved.
     * @param condition - Selection clause.
     * @param values - Selection arguments.
     * @param groupBy - GroupBy clause
     * @param having - having clause
     * @param orderBy - Order by
     * @param limit - maximum no of records to be retrieved, no limit if not positive
     * @return result containing records
     * @throws SQLException
     */
    public static Cursor fetchDataQuery(SQLiteDatabase db, String tableName,
            String[] columnToBeRetreived, String condition, String[] values,
            String groupBy, String having, String orderBy, int limit)
            throws SQLException {

        Cursor dataCursor = null;

        if (db != null) {

            // The query takes the limit as a string; zero or a negative value passes null, which
            // means no limit.
            if (limit > 0) {
                dataCursor = db.query(tableName, columnToBeRetreived,
                        condition, values, groupBy, having, orderBy,
                        String.valueOf(limit));
            } else {
                dataCursor = db.query(tableName, columnToBeRetreived,
                        condition, values, groupBy, having, orderBy, null);
            }

        } else {
            throw new SQLException("DataBase Object is NULL");
        }

        // Never null on return; the caller owns the cursor and must close it.
        return dataCursor;
    }
    
    /**
     * Opens its own handler on the named database, counts the rows in the table and closes both
     * again; any exception is logged and 0 is returned, so a failure looks like an empty table.
     */
    public static long getRecordInCMSTable(String dbName, String tableName) {
		long numofRecords = 0;
		SQLiteDatabase db = null;
		DatabaseHandler dbHandler = null;
        try {
			
			dbHandler = new DatabaseHandler(KonyClient.getContext(), dbName);
			db = dbHandler.getReadableDatabase();
			numofRecords = DatabaseUtils.queryNumEntries(db, tableName);
		} catch (SQLException e) {
			KonyLogger.e(TAG, "Exception in fetching records from DB: " + e.getMessage());
		} catch (Exception e) {
			KonyLogger.e(TAG, "Exception in fetching records from DB: " + e.getMessage());
		} finally {
			// The database is closed before its handler; both checks allow for a failure during
			// construction or open.
			if (db != null) {
				db.close();
			}
			if (dbHandler != null) {
				dbHandler.close();
			}
		}
		return numofRecords;
	}

    /*
     * @return
     *     contentValue containing the values from HashTable.
     */
    private static ContentValues getContentValuesFromHashTable(
            Hashtable requiredValues) {

        // The whole Hashtable becomes one JSON object, so every row lands in the single EventJSON
        // column as text.
        JSONObject jsonObject = new JSONObject(requiredValues);

        ContentValues contentValue = new ContentValues();
        contentValue.put("EventJSON", String.valueOf(jsonObject));

        return contentValue;
    }

}
