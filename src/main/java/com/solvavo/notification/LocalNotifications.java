/*
 * Schedules local notifications as wake-up alarms and hands fired notifications to script
 * callbacks. create checks a script table, refuses an id already in LocalNotificationDatabase,
 * stores the row with a rotating request code, and then calls scheduleAlarm, whose broadcast
 * carries id, message, title and an optional category. cancel rebuilds a matching intent from the
 * stored row and its request code, so it can find the alarm and cancel it. setHandlers keeps the
 * online and offline callbacks in static fields. deliverOffline holds the latest table until an
 * offline callback exists, and dispatchNotification deletes the stored row before posting the
 * table to the main handler.
 */
package com.solvavo.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public final class LocalNotifications {

	/**
	 * Set by setHandlers. dispatchOnline passes onlineHandler even when it is null, and then
	 * dispatchNotification only deletes the stored row.
	 */
	private static Object onlineHandler;
	private static Object offlineHandler;

	/**
	 * True while pendingOfflineTable holds a table that arrived before any offline handler. A
	 * later deliverOffline overwrites it, so only the latest table is kept.
	 */
	private static boolean offlinePending = false;
	private static LuaTable pendingOfflineTable = null;

	/**
	 * Action string, receiver class and request code must match those used in cancel, because
	 * PendingIntent matching ignores extras. FLAG_UPDATE_CURRENT replaces the extras of an
	 * existing intent with the same code. nextFireTime is wall-clock milliseconds, so a past time
	 * fires at once.
	 */
	public static void scheduleAlarm(String notifictaionId, String message, String title, Object category, long nextFireTime, int reqCode) {
		Context context = KonyMain.getAppContext();
		Intent intent = new Intent(context, KonyLocalNotificationBroadcastReceiver.class);
		intent.setAction(KonyMain.getAppContext().getPackageName() + ".localnotifications");
		Bundle extras = new Bundle();
		extras.putString("notificationId", notifictaionId);
		extras.putString("message", message);
		extras.putString("title", title);
		if (category != null) {
			// create passes only a String or null here, so the cast holds for its calls.
			extras.putString("categoryId", (String) category);
		}
		intent.putExtras(extras);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, nextFireTime, alarmIntent);
	}

	public static void dispatchOnline(LuaTable message) {
		dispatchNotification(message, onlineHandler);
	}

	public static void deliverOffline(LuaTable message) {
		// Without an offline handler the table is parked, and setHandlers delivers it later.
		if (offlineHandler != null) {
			dispatchNotification(message, offlineHandler);
			offlinePending = false;
		} else {
			pendingOfflineTable = message;
			offlinePending = true;
		}
	}

	/**
	 * Last request code handed out. It is shared by all create calls in the process and starts at
	 * 0 on each process start, so the cycle begins again at 1.
	 */
	private static int requestCodeCounter = 0;

	public static void create(Object[] params) {
		if (params == null || params.length <= 0) {
			throw new LuaError(101, "Error", "Invalid number of arguments for kony.localnotifications.create()");
		}
		if (!(params[0] instanceof LuaTable)) {
			throw new LuaError(100, "Error", "Invalid type of arguments for kony.localnotifications.create()");
		}

		LuaTable notificationTable = (LuaTable) params[0];

		Object notificationId = notificationTable.getTable("id");
		Object dateTable = notificationTable.getTable("dateTime");
		Object message = notificationTable.getTable("message");
		Object title = notificationTable.getTable("title");
		Object category = notificationTable.getTable("categoryId");

		if (!(notificationId instanceof String) || !(message instanceof String) || !(title instanceof String)) {
			throw new LuaError(100, "Error", "Invalid type of arguments for kony.localnotifications.create()");
		}

		// Initialize date time - nil == immediate fire
		long nextFireTime = 0;
		// Stored with the notification; it stays null when the notification fires immediately.
		Object dateFormat = null;
		if (dateTable instanceof LuaTable) {
			LuaTable luaDateTable = (LuaTable) dateTable;
			Object dateStr = luaDateTable.getTable("date");
			dateFormat = luaDateTable.getTable("format");
			if (!(dateStr instanceof String) || !(dateFormat instanceof String)) {
				throw new LuaError(102, "Error", "Invalid date input for kony.localnotifications.create()");
			}
			// The pattern is applied in the device's default locale and time zone, so the same
			// string gives a different instant in another zone.
			SimpleDateFormat dateFormmater = new SimpleDateFormat((String) dateFormat);
			Date date;
			try {
				// parse reads from the start of the string and ignores trailing text. The
				// formatter is lenient by default, so out-of-range fields roll over instead of
				// failing.
				date = dateFormmater.parse((String) dateStr);
			} catch (ParseException e) {
				throw new LuaError(102, "Error", "Invalid date input for kony.localnotifications.create()");
			}
			nextFireTime = date.getTime();
		} else if (dateTable == LuaNil.nil) {
			// The current time makes the alarm fire immediately.
			Calendar calendar = Calendar.getInstance();
			nextFireTime = calendar.getTimeInMillis();
		} else {
			throw new LuaError(102, "Error", "Invalid date input for kony.localnotifications.create()");
		}
		// Any value that is not a String becomes null, so no categoryId extra is sent.
		if (category == LuaNil.nil || !(category instanceof String)) {
			category = null;
		}

		LocalNotificationDatabase db = new LocalNotificationDatabase();

		// fail if notificationId was reused
		if (db.getNotificationData((String) notificationId) != null) {
			throw new LuaError(101, "Error", "notification id already exist");
		}

		Context context = KonyMain.getAppContext();
		// With a count of 3 the codes run 1, 2, 3, 1. A reused code gives an equal PendingIntent,
		// and AlarmManager.set replaces the earlier alarm that used it.
		requestCodeCounter++;
		if (requestCodeCounter > LocalNotifications.getMaxNotificationCount(context)) {
			requestCodeCounter = 1;
		}
		int reqCode = requestCodeCounter;
		// The row is saved before scheduling, and reqCode is stored so cancel can rebuild the same
		// PendingIntent.
		db.saveNotification(notificationId, message, title, category, nextFireTime, dateFormat, reqCode);
		db.close();
		scheduleAlarm((String) notificationId, (String) message, (String) title, category, nextFireTime, reqCode);
	}

	/**
	 * Returns 0 on success, 1400 for a wrong argument count, and 1401 for a bad table or for
	 * callbacks that are not Functions.
	 */
	public static int setHandlers(Object[] params) {
		int errCode = 0;

		if (params == null || params.length != 1) {
			return 1400;
		}

		if (params[0] == null || !(params[0] instanceof LuaTable)) {
			return 1401;
		}
		LuaTable handlerTable = (LuaTable) params[0];
		onlineHandler = handlerTable.getTable("onlinenotification");
		offlineHandler = handlerTable.getTable("offlinenotification");
		// Both fields are assigned before this check, so they keep the new values even when 1401
		// is returned.
		if (!(onlineHandler != null && onlineHandler instanceof Function && offlineHandler != null && offlineHandler instanceof Function)) {
			errCode = 1401;
		} else {
			if (offlinePending && offlineHandler != null) {
				dispatchNotification(pendingOfflineTable, offlineHandler);
				offlinePending = false;
			}
		}
		return errCode;
	}

	public static void cancel(Object[] params) {
		if (params == null || params.length <= 0) {
			throw new LuaError(101, "Error", "Invalid number of arguments for kony.localnotifications.cancel()");
		}
		if (!(params[0] instanceof LuaTable)) {
			throw new LuaError(100, "Error", "Invalid type of arguments for kony.localnotifications.cancel()");
		}

		LuaTable notificationTable = (LuaTable) params[0];
		// Ids are read from the array part of the table; an empty list is an error.
		if (notificationTable.list.size() == 0) {
			throw new LuaError(100, "Error", "Invalid number of arguments for kony.localnotifications.cancel()");
		}

		String notificationId;
		Context context;
		for (int i = 0; i < notificationTable.list.size(); i++) {
			// Each id is checked inside the loop, so ids before a bad entry are already cancelled
			// when the error is thrown.
			if (notificationTable.list.get(i) == null || !(notificationTable.list.get(i) instanceof String)) {
				throw new LuaError(102, "Error", "Invalid notificationids input for kony.localnotifications.cancel()");
			}

			notificationId = (String) notificationTable.list.get(i);

			LocalNotificationDatabase db = new LocalNotificationDatabase();
			// Indices used below: 0 message, 1 title, 2 category, 5 request code. Unknown ids are
			// skipped silently.
			String[] notificationValues = db.getNotificationData(notificationId);

			if (notificationValues != null) {

				// Remove notification from DB
				db.deleteNotification(notificationId);
				db.close();

				// cancel old alarm
				context = KonyMain.getAppContext();
				Intent intent = new Intent(context, KonyLocalNotificationBroadcastReceiver.class);
				intent.setAction(KonyMain.getAppContext().getPackageName() + ".localnotifications");
				Bundle extras = new Bundle();
				extras.putString("notificationId", notificationId);
				extras.putString("message", notificationValues[0]);
				extras.putString("title", notificationValues[1]);
				extras.putString("categoryId", notificationValues[2]);
				intent.putExtras(extras);

				// Extras do not affect matching, but action, receiver and request code must equal
				// those from scheduleAlarm. FLAG_NO_CREATE returns null when no such intent is
				// pending, so nothing is cancelled.
				int reqCode = Integer.parseInt(notificationValues[5]);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reqCode, intent, PendingIntent.FLAG_NO_CREATE);
				if (pendingIntent != null) {
					AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					alarmManager.cancel(pendingIntent);
				}
			}
		}
	}

	/**
	 * Deletes the stored row first, so a delivered notification no longer appears in
	 * getNotifications, even when no handler is set.
	 */
	private static void dispatchNotification(LuaTable message, Object handler) {
		if (message.getTable("notificationId") != LuaNil.nil) {
			String notificationId = (String) message.getTable("notificationId");
			LocalNotificationDatabase db = new LocalNotificationDatabase();
			// Remove notification from DB
			db.deleteNotification(notificationId);
			db.close();
		}

		if (handler != null) {
			// The handler object travels in obj and the arguments in the bundle: the table as key0
			// and, when present, the action id as key1.
			android.os.Message KMessage = android.os.Message.obtain();
			KMessage.what = 7;
			KMessage.obj = handler;
			Bundle bundle = new Bundle(1);
			bundle.putSerializable("key" + 0, message);
			if (message.getTable("actionId") != LuaNil.nil) {
				bundle.putSerializable("key" + 1, (String) message.getTable("actionId"));
			}
			KMessage.setData(bundle);

			KonyMain.getHandler().sendMessage(KMessage);
		}

	}

	/**
	 * Reads the cap from an optional string resource and limits it to 50. Examples: "75" gives 50,
	 * "abc" or a missing resource gives 1, and "0" gives 0, which makes create reset the counter
	 * to 1 on every call.
	 */
	private static final int getMaxNotificationCount(Context context) {
		int MAX_ALLOWED_LN = 50;
		int count = 1;
		final String PACKAGE = context.getPackageName();

		int id = context.getResources().getIdentifier("notify_local_msg_notifications_count", "string", PACKAGE);
		if (id != 0) {
			String countString = context.getString(id); // read max local notifications count;added by developer
			try {
				count = Integer.parseInt(countString);
				if (count > MAX_ALLOWED_LN)
					count = MAX_ALLOWED_LN;

			} catch (Exception e) {
				count = 1;
			}
		} else {
			count = 1;
		}

		return count;
	}
	
	/**
	 * Returns the stored notifications table, or an empty Vector when there are none.
	 */
	public static Object[] getNotifications(){
		LocalNotificationDatabase db = new LocalNotificationDatabase();
		LuaTable notifications = db.getNotificationTable();
		if (notifications != null && notifications.size() > 0){
			return new Object[] { notifications };
		}else{
			return new Object[] { new Vector() };
		}
	}

}
