/*
 * Keeps a queue of CMS events in the CMSEvents table of the CMS_DB database and hands it out in
 * batches of the oldest rows by EventID. Reads turn each row's EventJSON into a Hashtable of
 * string pairs. Update and delete act on the same lowest-EventID set through one shared IN
 * subquery. The static requestID ties a batch together: a fetch adopts the ID stored on the first
 * row, getRequestID creates a UUID when none is held, and updateBatchWithRequestID writes the held
 * value onto the batch rows. Each method opens and closes its own DatabaseHandler, so no
 * connection is kept between calls.
 */
package com.wellato.sdk.client;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.wellato.sdk.common.KonyException;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BatchEventManager: Class to handle CMS Events batching
 */
class BatchEventManager {

    private static String TAG = "BatchEventManager"; //$NON-NLS-1$
    /**
     * Default batch size returned by getBatchSize; it is static and not final, so a change applies
     * to every later caller.
     */
    static int batchSize = 50;
    /**
     * Request ID shared by the methods below: set from the first fetched row, created on demand by
     * getRequestID, and written to rows by updateBatchWithRequestID.
     */
    static String requestID = null;

    protected static int getBatchSize() {
        return batchSize;
    }

    /**
     * Method to get n number of events from DB
     *
     * @param batchsize - Number of events required
     * @return Vector of Hashtable objects containing the event details - null on error
     */
    protected static Vector<Hashtable> getBatchEventsFromDB(int batchsize) {
        SQLiteDatabase db = null;
        DatabaseHandler databaseHandler = null;
        Vector<Hashtable> batchOfEventsToPost = new Vector<>();
        Cursor cursor = null;
        String whereClause = null;
        String[] columnSet = {"EventJSON", "EventRequestID"};

        try {
            Hashtable<String, String> eventTableRow = new Hashtable<>();

            databaseHandler = new DatabaseHandler(KonyClient.getContext(), "CMS_DB");
            db = databaseHandler.getReadableDatabase();

            // Reads at most batchsize rows ordered by EventID, which is the same oldest-first set
            // that fetchEventsOfBatchSizeQuery selects for update and delete.
            cursor = SQLiteUtil.fetchDataQuery(db, "CMSEvents", columnSet, whereClause, null, null, null, "EventID", batchsize);

            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    if (cursor.getCount() != 0) {
                        // Only the first row's EventRequestID is read, so a batch stamped on an
                        // earlier attempt keeps its ID; a null value leaves the current field
                        // unchanged.
                        String requestID = cursor.getString(cursor.getColumnIndex("EventRequestID"));

                        if (requestID != null) {
                            BatchEventManager.setRequestID(requestID);
                        }

                        do {
                            String events = cursor.getString(cursor.getColumnIndex("EventJSON"));
                            // Each row adds one Hashtable; a row whose JSON fails to parse still
                            // adds an empty or partial map rather than being skipped.
                            eventTableRow = getHashTableFromString(events);
                            batchOfEventsToPost.addElement(eventTableRow);
                        } while (cursor.moveToNext());
                    }
                }
            }
            cursor.close();
        } catch (SQLException sqlException) {
            KonyLogger.e(TAG, "Error in getting batched events from database :" + sqlException.getMessage()); //$NON-NLS-1$
            // Any failure returns null instead of an empty vector, so callers can tell an error
            // (null) apart from no events (empty).
            return null;
        } catch (Exception exception) {
            KonyLogger.e(TAG, "Error in getting batched events from database :" + exception.getMessage()); //$NON-NLS-1$
            return null;
        } finally {

            if (db != null) {
                db.close();
            }
            if (databaseHandler != null) {
                databaseHandler.close();
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        return batchOfEventsToPost;
    }

    /**
     * Removes the oldest batchsize rows by EventID. Returns true only when at least one row was
     * deleted; an empty table, a batchsize of 0 or any exception gives false.
     */
    protected static boolean deleteBatchEventsFromDB(final int batchsize) {
        SQLiteDatabase db = null;
        DatabaseHandler databaseHandler = null;
        int rowsDeleted;
        try {
            databaseHandler = new DatabaseHandler(KonyClient.getContext(), "CMS_DB");
            db = databaseHandler.getWritableDatabase();
            String whereClause = BatchEventManager.fetchEventsOfBatchSizeQuery(batchsize);
            rowsDeleted = db.delete("CMSEvents", whereClause, null);
            if(rowsDeleted!=0){
                KonyLogger.i(TAG, "Events Batch deleted"); //$NON-NLS-1$
                return true;
            }
            KonyLogger.e(TAG, "Events Batch not deleted"); //$NON-NLS-1$
        } catch (SQLException sqlException) {
            KonyLogger.e(TAG, "Error in deleting batched events from database :" + sqlException.getMessage()); //$NON-NLS-1$
            return false;
        } catch (Exception exception) {
            KonyLogger.e(TAG, "Error in deleting batched events from database :" + exception.getMessage()); //$NON-NLS-1$
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
            if (databaseHandler != null) {
                databaseHandler.close();
            }
        }
        return false;
    }

    /**
     * Writes the requestID field's current value into EventRequestID of the oldest batchsize rows;
     * if the field is null the column becomes NULL. db.update returns a row count that is never
     * negative, so true is returned even when zero rows matched, and false comes only after an
     * exception.
     */
    protected static boolean updateBatchWithRequestID(int batchsize) {
        SQLiteDatabase db = null;
        DatabaseHandler databaseHandler = null;
        int rowsUpdated;
        try {
            databaseHandler = new DatabaseHandler(KonyClient.getContext(), "CMS_DB");
            db = databaseHandler.getWritableDatabase();
            String whereClause = BatchEventManager.fetchEventsOfBatchSizeQuery(batchsize);
            ContentValues cv = new ContentValues();
            cv.put("EventRequestID", requestID);
            rowsUpdated = db.update("CMSEvents", cv, whereClause, null);

            if( rowsUpdated >= 0 ) {

                KonyLogger.i(TAG, "Records Updated in DB: " + rowsUpdated); //$NON-NLS-1$
                return true;
            }
            KonyLogger.e(TAG, "Records Not Updated in DB"); //$NON-NLS-1$

        } catch (SQLException sqlException) {
            KonyLogger.e(TAG, "Exception Occured while updating batch: " + sqlException.getMessage());  //$NON-NLS-1$

        } catch (Exception e) {
            KonyLogger.e(TAG, "Exception Occured while updating batch: " + e.getMessage());  //$NON-NLS-1$

        } finally {

            if (db != null) {
                db.close();
            }
            if (databaseHandler != null) {
                databaseHandler.close();
            }
        }
        return false;
    }

    /**
     * Reads the EventJSON of every stored event in EventID order and leaves requestID untouched;
     * it passes 0 as the limit where getBatchEventsFromDB passes batchsize. Returns null on any
     * error.
     */
    protected static Vector<Hashtable> getAllEventsFromDB(){
        SQLiteDatabase db = null;
        DatabaseHandler databaseHandler = null;
        Vector<Hashtable> allEvents = new Vector<>();
        Cursor cursor = null;
        String whereClause = null;
        String[] columnSet = {"EventJSON"};

        try {
            Hashtable<String, String> eventTableRow = new Hashtable<>();

            databaseHandler = new DatabaseHandler(KonyClient.getContext(), "CMS_DB");
            db = databaseHandler.getReadableDatabase();

            cursor = SQLiteUtil.fetchDataQuery(db, "CMSEvents", columnSet, whereClause, null, null, null, "EventID", 0);

            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    if (cursor.getCount() != 0) {
                        do {
                            String events = cursor.getString(cursor.getColumnIndex("EventJSON"));
                            eventTableRow = getHashTableFromString(events);
                            allEvents.addElement(eventTableRow);
                        } while (cursor.moveToNext());
                    }
                }
            }
            cursor.close();
        } catch (SQLException sqlException) {
            KonyLogger.e(TAG, "Error in getting events from database :" + sqlException.getMessage()); //$NON-NLS-1$
            return null;
        } catch (Exception exception) {
            KonyLogger.e(TAG, "Error in getting events from database :" + exception.getMessage());//$NON-NLS-1$
            return null;
        } finally {
            if (db != null) {
                db.close();
            }
            if (databaseHandler != null) {
                databaseHandler.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return allEvents;
    }

    /**
     * Counts rows whose EventRequestID differs from the text 'NULL'. Rows holding SQL NULL make
     * the comparison NULL, so they are left out as well, and only rows stamped with an ID are
     * counted. Failures surface as KonyException rather than as a count.
     */
    protected static int getCountOfEventsWithRequestID() throws KonyException {
        SQLiteDatabase db = null;
        DatabaseHandler databaseHandler = null;
        int rowcount = 0;
        Cursor cursor = null;

        try {
            databaseHandler = new DatabaseHandler(KonyClient.getContext(), "CMS_DB");
            db = databaseHandler.getReadableDatabase();
            String query = "SELECT * FROM CMSEvents WHERE EventRequestID != ? ";
            cursor = db.rawQuery(query, new String[] {"NULL"});

            if(cursor != null && cursor.moveToFirst()) {
                rowcount = cursor.getCount();
            }
            cursor.close();

        } catch (SQLException sqlException) {
            KonyLogger.e(TAG, "Error in getting records from database :" + sqlException.getMessage());//$NON-NLS-1$
            throw new KonyException("Cannot fetch events with requestID from DB");
        } catch (Exception exception) {
            KonyLogger.e(TAG, "Error in getting records from database :" + exception.getMessage());//$NON-NLS-1$
            throw new KonyException("Cannot fetch events with requestID from DB"); //$NON-NLS-1$
        } finally {

            if (db != null) {
                db.close();
            }
            if (databaseHandler != null) {
                databaseHandler.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return rowcount;
    }

    /**
     * Turns a flat JSON object into a string map. Malformed JSON gives an empty map; a non-string
     * value makes the cast throw, so the map keeps only the keys copied before it. A map is
     * returned in every case, never null.
     */
    private static Hashtable<String, String> getHashTableFromString(String eventJSONString) {
        Hashtable<String,String> eventRowHashTable = new Hashtable<>();
        Iterator<String> elements;
        JSONObject jsonObjectEvents;
        String key;

        try {
            jsonObjectEvents = new JSONObject(eventJSONString);
            elements = jsonObjectEvents.keys();

            while (elements.hasNext()) {
                key = elements.next();
                eventRowHashTable.put(key,(String)jsonObjectEvents.get(key));
            }
        } catch (JSONException e) {
            KonyLogger.e(TAG, "Exception Occurred while converting to JSON: " + e.getMessage());  //$NON-NLS-1$
        } catch (Exception e) {
            KonyLogger.e(TAG, "Exception Occurred: " + e.getMessage()); //$NON-NLS-1$
        }
        return eventRowHashTable;
    }

    private static void setRequestID(String requestid) {
        BatchEventManager.requestID = requestid;
    }

    /**
     * Returns the held ID and generates a UUID only when none is set; later calls return that same
     * value until a fetch replaces it.
     */
    protected static String getRequestID() {
        if (requestID==null){
            requestID =  KonyUtil.generateUUID();
        }
        return requestID;
    }

    /**
     * Builds the WHERE clause for the oldest batchsize rows; for example, 50 gives "EventID IN (
     * SELECT EventID FROM CMSEvents ORDER BY EventID ASC LIMIT 50)". Rows added later get higher
     * AUTOINCREMENT IDs, so they do not shift this set. A negative value gives a negative LIMIT,
     * which SQLite treats as no limit.
     */
    private static String fetchEventsOfBatchSizeQuery(int batchsize) {
        String fetchBatchQuery = "EventID IN ( SELECT EventID FROM CMSEvents ORDER BY EventID ASC LIMIT " + batchsize + ")";
        return fetchBatchQuery;
    }
}
