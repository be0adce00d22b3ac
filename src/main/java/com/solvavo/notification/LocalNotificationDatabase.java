/*
 * Stores scheduled local notifications in the LOCALNOTIFICATIONS table of the app's
 * konynotification.db SQLite file, one row per notification id. Each instance opens its own handle
 * in the constructor and must be closed; after close, or when opening failed, every method does
 * nothing and the readers return null. SQL errors are caught and ignored, so a failed write is
 * silent and a failed read returns null. The alarm time is kept in epoch milliseconds and
 * converted to text only when read, using the pattern saved with the row.
 */
package com.solvavo.notification;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class LocalNotificationDatabase {

	private SQLiteDatabase database = null;

	/**
	 * Opening mode 0 makes the file private to the app; an SQLException leaves database null.
	 */
	public LocalNotificationDatabase() {
		try {
			database = KonyMain.getAppContext().openOrCreateDatabase("konynotification.db", 0, null);
		} catch (SQLException e) {
		}
	}

	/**
	 * Makes sure the table exists, then replaces any row with the same id by deleting it and
	 * inserting a new one, so an id is stored at most once. The id is cast to String for the
	 * lookup.
	 */
	public final void saveNotification(Object noitificationId, Object message, Object title, Object categoryId,
			long dateTime, Object format, int actionId) {

		if (database != null) {
			try {
				database.execSQL("CREATE TABLE IF NOT EXISTS LOCALNOTIFICATIONS(NOTIFICATIONID VARCHAR PRIMARY KEY, MESSAGE VARCHAR, TITLE VARCHAR, CATEGORYID VARCHAR, ALARMTIME INTEGER, FORMAT VARCHAR, ALARMID INTEGER);");

				Cursor cursor = database.rawQuery("SELECT * FROM LOCALNOTIFICATIONS WHERE NOTIFICATIONID = ?;", new String[] { (String) noitificationId });
				if (cursor.getCount() > 0) {
					database.execSQL("DELETE FROM LOCALNOTIFICATIONS WHERE NOTIFICATIONID = ?;", new Object[] { noitificationId });
				}
				database.execSQL("INSERT INTO LOCALNOTIFICATIONS(NOTIFICATIONID, MESSAGE, TITLE, CATEGORYID, ALARMTIME, FORMAT, ALARMID) VALUES (?,?,?,?,?,?,?);", new Object[] {
						noitificationId, message, title, categoryId, dateTime, format, actionId });
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Nulling the handle turns later calls on this instance into no-ops rather than calls on a
	 * closed database.
	 */
	public final void close() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	/**
	 * Returns message, title, category, formatted time, pattern and alarm id as a six-element
	 * array, or null when the id is absent.
	 */
	public final String[] getNotificationData(String notificationId) {
		if (database != null) {			
			try {
				Cursor cursor = database.rawQuery("SELECT * FROM LOCALNOTIFICATIONS WHERE NOTIFICATIONID = ?;", new String[] { notificationId });
				if (cursor.getCount() > 0 && cursor.moveToNext()) {
					String[] record = new String[6];
					record[0] = cursor.getString(1);
					record[1] = cursor.getString(2);
					record[2] = cursor.getString(3);

					long date = cursor.getLong(4);
					record[4] = cursor.getString(5);
					record[5] = String.valueOf(cursor.getInt(6));

					Date date0 = new Date(date);
					// ALARMTIME holds epoch milliseconds; it is formatted with the stored pattern.
					// For example, pattern "yyyy" keeps only the year. Without a pattern it stays null.
					String dateTime = record[4] == null ? null : new SimpleDateFormat(record[4]).format(date0);
					record[3] = dateTime;
					return record;
				}
			} catch (SQLException e) {
			}
		}
		return null;
	}

	public final void deleteNotification(String notificationId) {
		if (database != null) {
			try {
				database.execSQL("DELETE FROM LOCALNOTIFICATIONS WHERE NOTIFICATIONID = ?;", new String[] { notificationId });
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Creates the table first so a fresh database returns null instead of failing; an empty table
	 * also gives null, never an empty array.
	 */
	public final String[] getNotificationIds() {
		if (database != null) {
			try {
				database.execSQL("CREATE TABLE IF NOT EXISTS LOCALNOTIFICATIONS(NOTIFICATIONID VARCHAR PRIMARY KEY, MESSAGE VARCHAR, TITLE VARCHAR, CATEGORYID VARCHAR, ALARMTIME INTEGER, FORMAT VARCHAR, ALARMID INTEGER);");

				Cursor cursor = database.rawQuery("SELECT NOTIFICATIONID FROM LOCALNOTIFICATIONS", null);
				if (cursor.getCount() > 0) {
					String ids[] = new String[cursor.getCount()];
					int i = 0;
					while (cursor.moveToNext()) {
						ids[i] = cursor.getString(0);
						i++;
					}
					return ids;
				}
			} catch (SQLException e) {
			}
		}
		return null;
	}

	public final LuaTable getNotificationTable() {
		LuaTable resultTable = null;
		if (database != null) {
			Cursor cursor = null;
			try {
				// This definition adds REPEATINTERVALDURATION only when the table does not exist
				// yet; an existing table is left unchanged.
				database.execSQL("CREATE TABLE IF NOT EXISTS LOCALNOTIFICATIONS(NOTIFICATIONID VARCHAR PRIMARY KEY, MESSAGE VARCHAR, TITLE VARCHAR, CATEGORYID VARCHAR, ALARMTIME INTEGER, FORMAT VARCHAR, ALARMID INTEGER, REPEATINTERVALDURATION INTEGER);");

				cursor = database.rawQuery("SELECT * FROM LOCALNOTIFICATIONS", null);
				if (cursor.getCount() > 0) {
					LuaTable record = null;
					resultTable = new LuaTable();
					Date date0;
					String dateTime;
					LuaTable dateTimeTable;
					while (cursor.moveToNext()) {
						record = new LuaTable();
						record.setTable("id", cursor.getString(0));

						dateTimeTable = new LuaTable();
						long date = cursor.getLong(4);

						date0 = new Date(date);
						String format = cursor.getString(5);
						// Rows saved without a pattern get an empty dateTime table rather than a
						// date.
						if (format != null) {
							SimpleDateFormat sdf = new SimpleDateFormat(format);
							dateTime = sdf.format(date0);
							dateTimeTable.setTable("date", dateTime);
							dateTimeTable.setTable("format", format);
						}
						record.setTable("dateTime", dateTimeTable);

						record.setTable("message", cursor.getString(1));
						record.setTable("title", cursor.getString(2));
						record.setTable("categoryId", cursor.getString(3));

						// Records are appended in cursor order; with no rows the method returns
						// null, not an empty table.
						resultTable.add(record);
					}
				}
			} catch (SQLException e) {
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}
		return resultTable;
	}
}
