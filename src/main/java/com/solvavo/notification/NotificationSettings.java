/*
 * Keeps notification categories, actions, category properties and category registrations in the
 * app-private SQLite file konynotification.db. createCategory checks a script table of at most
 * three actions, joins their distinct ids with colons and replaces the CATEGORIES row for that
 * category. The instance methods write to or read from the ACTIONS, PROPERTIES and REGISTERS
 * tables, and each writer creates its table on first use. Each instance opens the database in its
 * constructor and should be released with close. SQL errors are swallowed everywhere, so a getter
 * that runs before its table exists simply returns its empty result.
 */
package com.solvavo.notification;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

public class NotificationSettings {

    /**
     * Null when opening failed or after close; every instance method checks it and does nothing
     * when it is null.
     */
    private SQLiteDatabase database = null;

    public NotificationSettings() {
        /*
         *   Open Database and Get Database handle if db is not exist then create
         *   else just open and assign
         */
        try {
            Context context =KonyMain.getAppContext();
            // All instances open the same file, and MODE_PRIVATE keeps it readable only by this
            // app. A failed open leaves database null.
            database = context.openOrCreateDatabase("konynotification.db", Context.MODE_PRIVATE, null);

        } catch (SQLException e) {
            //Internal Error
        }
    }

    /**
     * The returned table carries only the category id. Nil actions or an empty action list write
     * nothing but still succeed. More than three actions, or a malformed action, throws error 102.
     */
    public static Object[] createCategory(Object[] inputparams) {
        if (inputparams == null || inputparams.length <= 0) {
            throw new LuaError(101, "Error", "Invalid number of arguments for kony.notificationsettings.createCategory()");
        }
        if (!(inputparams[0] instanceof LuaTable)) {
            throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.createCategory()");
        }

        LuaTable notificationTable = (LuaTable) inputparams[0];

        Object categoryId = notificationTable.getTable("categoryId");
        if (!(categoryId instanceof String)) {
            throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.createCategory()");
        }

        Object actions = notificationTable.getTable("actions");
        NotificationSettings db;
        if (actions instanceof LuaTable) {
            LuaTable actionTable = (LuaTable) actions;
            // An empty list leaves any existing CATEGORIES row for this id untouched.
            if (actionTable.list == null || actionTable.list.size() <= 0) {
                /*
                 *   Do nothing, just return
                 */
            } else {
                if (actionTable.list.size() > 3) {
                    throw new LuaError(102, "Error", "Invalid number of actions for kony.notificationsettings.createCategory()");
                }

                // Builds a string such as "ok:no:" with a trailing colon. String.split drops the
                // trailing empty piece when the ids are read back.
                StringBuffer actionidSB = new StringBuffer();
                String action, actionid;
                for (int i = 0; i < actionTable.list.size(); i++) {
                    Object currentTable = actionTable.list.get(i);

                    if (currentTable instanceof LuaTable) {
                        LuaTable table = (LuaTable) currentTable;
                        Object currentActionid = table.getTable("actionId");
                        if (currentActionid instanceof String) {
                            boolean bCheck = true;
                            actionid = currentActionid.toString();
                            // Finds an id already added either in the middle as ":id:" or at the
                            // start as "id:". After "ok:no:", "no" and "ok" both match, but "o"
                            // does not. Duplicates are dropped and first-seen order is kept.
                            if (actionidSB.indexOf(":" + actionid + ":") != -1 || actionidSB.toString().startsWith(actionid + ":")) {
                                bCheck = false;
                            }
                            if (bCheck) {
                                actionidSB = actionidSB.append(currentActionid + ":");
                            }
                        } else {
                            // Every entry is checked before the database is opened, so a bad entry
                            // anywhere means nothing is written.
                            throw new LuaError(102, "Error", "Invalid actions input for kony.notificationsettings.createCategory()");
                        }
                    } else {
                        throw new LuaError(102, "Error", "Invalid actions input for kony.notificationsettings.createCategory()");
                    }
                }

                db = new NotificationSettings();

                action = actionidSB.toString();
                /*
                * Create Table CATEGORIES IF NOT EXIST
                * and insert actions with category id
                */
                if (db.database != null) {
                    try {
                        // CATEGORIES has no key, so the delete-then-insert below is what keeps one
                        // row per category.
                        db.database.execSQL("CREATE TABLE IF NOT EXISTS CATEGORIES(CATEGORYID VARCHAR, ACTIONIDS VARCHAR);");
                        //check existence of category
                        String sql = "SELECT * FROM CATEGORIES WHERE CATEGORYID = ?;";
                        Cursor cursovouch = db.database.rawQuery(sql, new String[]{(String) categoryId});

                        if (cursovouch != null && cursovouch.getCount() > 0) {
                            //category already exist
                            //delete existing record and it will be updated
                            //delete
                            sql = "DELETE FROM CATEGORIES WHERE CATEGORYID = ?;";
                            db.database.execSQL(sql, new Object[]{categoryId});

                        }
                        sql = "INSERT INTO CATEGORIES (CATEGORYID, ACTIONIDS) VALUES (?,?);";
                        // Any SQL failure is ignored, and the caller still gets the success
                        // result.
                        db.database.execSQL(sql, new Object[]{categoryId, action});
                    } catch (android.database.SQLException ses) {
                        //Internal Error
                    }
                }
                db.close();
            }
        } else {
            // A value that is neither a table nor nil is rejected; nil means the category has no
            // actions.
            if (actions != LuaNil.nil) {
                throw new LuaError(102, "Error", "Invalid actions input for kony.notificationsettings.createCategory()");
            }
        }

        LuaTable dateTable = new LuaTable();
        dateTable.setTable("categoryId", categoryId);
        return new Object[]{dateTable};
    }

    /**
     * ACTIONID is the primary key, and the delete-then-insert replaces an existing action
     * completely. visibleOn goes into an INTEGER column, where SQLite stores a whole value such as
     * 2.0 as 2. getAction reads it back with getInt, so 2.5 would come back as "2".
     */
    public final void saveAction(Object actionId, Object label, Object image, Double visibleOn) {
        if (database != null) {
            /*
            * Create Table IF NOT EXIST
            */
            try {
                //Create Actions table if not exist
                database.execSQL("CREATE TABLE IF NOT EXISTS ACTIONS(ACTIONID VARCHAR PRIMARY KEY, LABEL VARCHAR,IMAGE VARCHAR, VISIBLEON INTEGER);");

                //check existence of action
                String sql = "SELECT * FROM ACTIONS WHERE ACTIONID = ?;";
                Cursor cursovouch = database.rawQuery(sql, new String[]{(String) actionId});

                if (cursovouch != null && cursovouch.getCount() > 0) {
                    //Action already exist
                    //delete existing entry				
                    sql = "DELETE FROM ACTIONS WHERE ACTIONID = ?;";
                    database.execSQL(sql, new Object[]{actionId});
                }

                //insert into actions table
                sql = "INSERT INTO ACTIONS(ACTIONID, LABEL, IMAGE, VISIBLEON) VALUES (?,?,?,?);";
                database.execSQL(sql, new Object[]{actionId, label, image, visibleOn});

            } catch (android.database.SQLException sese) {
                //Internal Error
            }
        }
    }

    /**
     * Each key is replaced on its own, and keys not in the Hashtable stay as they were. There is
     * no transaction, so an error partway leaves earlier keys saved.
     */
    public final void saveProperties(Hashtable property, Object categoryId) {
        if (database != null) {


            Set keySet = property.keySet();

            try {

                //Create Table PROPERTIES IF NOT EXIST AND INSERT INTO TABLE
                database.execSQL("CREATE TABLE IF NOT EXISTS PROPERTIES(CATEGORYID VARCHAR, KEY VARCHAR, VALUE VARCHAR,PRIMARY KEY(CATEGORYID, KEY));");

                Object key, value;
                // Keys are treated as Strings, and values are stored in the VALUE column as given.
                for (String property2 : (Set<String>) keySet) {
                    key = property2;
                    value = property.get(key);

                    //check existance of property

                    String sql = "SELECT * FROM PROPERTIES WHERE CATEGORYID = ? AND KEY = ?;";
                    Cursor cursovouch = database.rawQuery(sql, new String[]{(String) categoryId, (String) key});
                    int count = cursovouch.getCount();
                    // Closed right away, because a cursor is opened for every key in the loop.
                    cursovouch.close();

                    if (count > 0) {
                        //Property already exist
                        //delete existing entry

                        sql = "DELETE FROM PROPERTIES WHERE CATEGORYID = ? AND KEY = ?;";
                        database.execSQL(sql, new Object[]{categoryId, key});
                    }

                    //insert into properties table
                    sql = "INSERT INTO PROPERTIES (CATEGORYID, KEY, VALUE) VALUES (?,?,?);";
                    database.execSQL(sql, new Object[]{categoryId, key, value});
                }
            } catch (android.database.SQLException ese) {
                //Internal Error
            }
        }
    }

    /**
     * Inserts only when absent, so repeated calls keep a single row. getCategoryActionIds only
     * answers for categories registered here.
     */
    public final void registerCategory(Object categoryId) {
        if (database != null) {
            /*
            * Create Table IF NOT EXIST
            */
            try {
                //Create registration table if not exist
                database.execSQL("CREATE TABLE IF NOT EXISTS REGISTERS(CATEGORYID VARCHAR PRIMARY KEY);");

                //check existence of category
                String sql = "SELECT * FROM REGISTERS WHERE CATEGORYID = ?;";
                Cursor cursovouch = database.rawQuery(sql, new String[]{(String) categoryId});

                if (cursovouch == null || cursovouch.getCount() == 0) {
                    //insert into registration table
                    sql = "INSERT INTO REGISTERS (CATEGORYID) VALUES (?);";
                    database.execSQL(sql, new Object[]{categoryId});
                }
            } catch (android.database.SQLException sese) {
                //Internal Error
            }
        }
    }

    /**
     * Setting the field to null makes a second close, and any later call on this instance, do
     * nothing.
     */
    public final void close() {
        //close database
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * Returns null when the database is not open, when the category is not registered or has no
     * CATEGORIES row, or when a table is missing. "ok:no:" gives ["ok", "no"], and only the first
     * matching row is read.
     */
    public final String[] getCategoryActionIds(String categoryid) {
        String[] actions = null;
        if (database != null) {
            try {
                //Check categoryid exist or not
                String sql = "SELECT * FROM REGISTERS WHERE CATEGORYID = ?;";
                Cursor cursovouch = database.rawQuery(sql, new String[]{categoryid});
                if (cursovouch.getCount() > 0) {
                    //get actionids from category
                    sql = "SELECT * FROM CATEGORIES WHERE CATEGORYID = ?;";
                    cursovouch = database.rawQuery(sql, new String[]{categoryid});
                    if (cursovouch.moveToNext()) {
                        String actionidlist = cursovouch.getString(1);
                        //split actionid string
                        actions = actionidlist.split(":");
                    }
                }
            } catch (android.database.SQLException sesl) {
                //Internal Error
            }
        }
        return actions;
    }

    public final String[] getAction(String actionid) {
        String[] actionInfo = null;
        if (database != null) {
            // The array is allocated before the query, so an unknown id returns three nulls rather
            // than null. The entries are label, image and visibleOn as text.
            actionInfo = new String[3];
            try {
                //Check actionid exist or not
                String sql = "SELECT * FROM ACTIONS WHERE ACTIONID = ?;";
                Cursor cursovouch = database.rawQuery(sql, new String[]{actionid});
                if (cursovouch.getCount() > 0) {
                    if (cursovouch.moveToNext()) {
                        actionInfo[0] = cursovouch.getString(1);
                        actionInfo[1] = cursovouch.getString(2);
                        actionInfo[2] = String.valueOf(cursovouch.getInt(3)); //visibleon

                    }

                }
            } catch (android.database.SQLException sesl) {
                //Internal Error
            }
        }
        return actionInfo;
    }

    /**
     * Maps each property key to its value for the category. The map is empty when there are none,
     * and null only when the database is not open.
     */
    public final HashMap getCategoryProperties(String categoryid) {
        HashMap map = null;
        if (database != null) {
            map = new HashMap();
            try {
                //Check categoryid exist or not
                String sql = "SELECT * FROM PROPERTIES WHERE CATEGORYID = ?;";
                Cursor cursovouch = database.rawQuery(sql, new String[]{categoryid});
                if (cursovouch.getCount() > 0) {
                    while (cursovouch.moveToNext()) {
                        map.put(cursovouch.getString(1), cursovouch.getString(2));
                    }
                }
            } catch (android.database.SQLException ses) {
                //Internal Error
            }
        }
        return map;
    }
}
