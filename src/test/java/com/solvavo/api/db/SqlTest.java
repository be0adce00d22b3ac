/*
 * Runs the SQL wrappers against a real SQLite database under Robolectric. The first test queues
 * three tasks on a TaskQueueThread: a committed insert-and-update transaction, a transaction that
 * breaks a NOT NULL rule and is rolled back, and a query whose rows are copied into LuaTables and
 * passed to a recorded callback. The tasks write their outcomes into one-element arrays, which the
 * test thread reads after joining the queue. The second test checks that a cursor wrapper can
 * return to its first row after reading to the end.
 */
package com.solvavo.api.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;

import com.quaranex.token.ApacheHttpRunner;
import com.quaranex.token.AppHost;
import com.solvavo.RecordingFunction;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(ApacheHttpRunner.class)
public class SqlTest {

    @Test
    public void statementsWithParametersRowsIntoTablesAndRollback() throws Exception {
        AppHost.start();
        File path = RuntimeEnvironment.getApplication().getDatabasePath("accounts.db");
        // getDatabasePath gives a file whose directory may not exist yet, and CREATE_IF_NECESSARY
        // creates the database file but not its parent directories, so they are made first.
        path.getParentFile().mkdirs();
        final SQLiteDatabase db = SQLiteDatabase.openDatabase(path.getPath(), null,
                SQLiteDatabase.CREATE_IF_NECESSARY, new NoopCorruptionHandler((byte) 0));
        db.execSQL("CREATE TABLE accounts(owner TEXT NOT NULL, balance REAL)");
        HandlerThread scriptThread = new HandlerThread("script");
        scriptThread.start();
        Handler handler = new Handler(scriptThread.getLooper());
        final ResultTableSource onQueue = new ResultTableSource(false);
        final ResultTableSource onHandler = new ResultTableSource(true);
        // One-element arrays let the anonymous tasks, which can only capture final locals, pass
        // values back to the test thread.
        final int[] updated = new int[1];
        final IKonySQLException[] failure = new IKonySQLException[1];
        final RecordingFunction rowsCallback = new RecordingFunction();
        final Object[][] results = new Object[1][];
        final Exception[] errors = new Exception[1];

        // The assertions rely on the tasks running in the order they are enqueued, so the query
        // sees both transactions finished.
        TaskQueueThread queue = new TaskQueueThread((byte) 0);
        queue.enqueue(new Task(onQueue, handler) {
            void execute() {
                db.beginTransaction();
                try {
                    IKonySQLStatement insert = new SQLiteStatementWrapper(db.compileStatement("INSERT INTO accounts VALUES (?, ?)"));
                    insert.bindObjectToProgram(1, "ana");
                    insert.bindObjectToProgram(2, 10.5);
                    insert.executeInsert();
                    // Starting from 10.5, adding 4.5 leaves 15.0; only one row matches the owner,
                    // so the returned count of changed rows is 1.
                    updated[0] = new SQLiteStatementWrapper(db.compileStatement("UPDATE accounts SET balance = balance + ? WHERE owner = ?"))
                            .executeUpdateDelete(null, null, new Object[]{4.5, "ana"});
                    // Without this mark, endTransaction rolls back the insert and the update.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        });
        // a statement fails inside the transaction: the whole transaction is rolled back
        queue.enqueue(new Task(onQueue, handler) {
            void execute() {
                db.beginTransaction();
                try {
                    IKonySQLStatement insert = new SQLiteStatementWrapper(db.compileStatement("INSERT INTO accounts VALUES (?, ?)"));
                    insert.bindObjectToProgram(1, "luis");
                    insert.bindObjectToProgram(2, 3.0);
                    insert.executeInsert();
                    // The owner is rebound to null while the balance keeps 3.0, so the second
                    // insert breaks the NOT NULL rule; the exception skips
                    // setTransactionSuccessful, so endTransaction also rolls back the first insert
                    // of this task.
                    insert.bindObjectToProgram(1, null);
                    insert.executeInsert();
                    db.setTransactionSuccessful();
                } catch (IKonySQLException e) {
                    failure[0] = e;
                } finally {
                    db.endTransaction();
                }
            }
        });
        // rows through the cursor wrapper into tables, handed to the script's callback on its thread
        queue.enqueue(new Task(onHandler, handler) {
            void execute() {
                // After that rollback only the committed 15.0 row is above 0, so the loop below
                // reads exactly one row.
                IKonySQLCursor cursor = new KonyCursorWrapper(db.rawQuery("SELECT owner, balance FROM accounts WHERE balance > ?", new String[]{"0"}));
                LuaTable rows = new LuaTable();
                while (cursor.moveToNext()) {
                    LuaTable row = new LuaTable();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        // Each value is keyed by its column name: float columns keep a number and
                        // all others are read as strings, which is why balance is later compared
                        // with 15.0.
                        row.setTable(cursor.getColumnName(i), cursor.isFloat(i) ? cursor.getFloat(i) : cursor.getString(i));
                    }
                    rows.add(row);
                }
                cursor.close();
                // The list holds the rows table, so getTableAt(0) gives the first row, which the
                // callback gets as its first argument, with the whole rows table as its second.
                LuaTableList list = new LuaTableList(source, (byte) 0);
                list.setTable(rows);
                // FunctionRunner records the callback's outcome in results or errors; the test
                // expects errors[0] to stay null.
                new FunctionRunner(this, results, rowsCallback, new Object[]{list.getTableAt(0), rows}, errors).run();
            }
        });
        queue.start();
        // Waits at most 10 seconds; tasks still unfinished by then leave the arrays unset and the
        // assertions below fail.
        queue.join(10000);

        assertEquals(1, updated[0]);
        assertTrue(failure[0] instanceof SQLExceptionWrapper);
        assertTrue(failure[0].getMessage().contains("NOT NULL"));
        Object[] args = rowsCallback.next();
        assertEquals(1, ((LuaTable) args[1]).size());
        assertEquals("ana", ((LuaTable) args[0]).getTable("owner"));
        assertEquals(15.0, ((LuaTable) args[0]).getTable("balance"));
        assertNull(errors[0]);
        scriptThread.quit();
        db.close();
    }

    @Test
    public void cursorMovesBackToTheFirstRowAfterReading() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE accounts(owner TEXT)");
        db.execSQL("INSERT INTO accounts VALUES (?), (?)", new Object[]{"ana", "luis"});
        IKonySQLCursor cursor = new KonyCursorWrapper(db.rawQuery("SELECT owner FROM accounts", null));
        // The empty loop reads past the last row, leaving the cursor after the end.
        while (cursor.moveToNext()) {
        }
        // moveToFirst must report success and put the cursor back on the first inserted row.
        assertTrue(cursor.moveToFirst());
        assertEquals("ana", cursor.getString(0));
        cursor.close();
        db.close();
    }
}
