/*
 * Handles three broadcasts: a fired local notification alarm, the dismissal of a shown
 * notification, and device boot. A fired alarm goes to the running script as an event when the app
 * state is 1; otherwise it is built into a system notification using string resources, category
 * actions from NotificationSettings and, on API 26 and later, a channel. Dismissal removes the
 * stored row through LocalNotificationDatabase. Boot reads every stored row back and schedules its
 * alarm again with LocalNotifications. Static counters hand out PendingIntent request codes in
 * ranges sized by getMaxNotifications.
 */
package com.solvavo.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.Action;
import android.support.v4.app.NotificationManagerCompat;

import com.solvavo.android.KonyMain;
import com.solvavo.gcm.GcmState;
import com.solvavo.vm.LuaTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Built by the system for each broadcast, so anything that must last between deliveries is kept in
 * static fields.
 */
public class KonyLocalNotificationBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Last notification id and content request code handed out; cycles through 1 to
	 * getMaxNotifications(), so a new notification reuses the oldest slot once the limit is
	 * reached.
	 */
	private static int notificationRequestCode;
	/**
	 * Last request code given to an action button; kept in the range max+1 to 3*max+1 so it never
	 * collides with notification request codes.
	 */
	private static int actionRequestCode;
	/**
	 * A visibleOn value equal to this puts an action on the wearable only.
	 */
	private static Integer ACTION_VISIBLEON_WATCH_ONLY = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Action strings are prefixed with the package name, so only this app's broadcasts match
		// the first two branches.
		if (intent.getAction()
				.equals(context.getPackageName() + ".localnotifications")) {
			// Mirrors KonyMain.activityState into activityActive each time an alarm fires, before
			// the event is routed.
			if (KonyMain.activityState == 1) {
				KonyMain.activityActive = true;
			} else {
				KonyMain.activityActive = false;
			}
			// In app state 1 the notification is handed to script code with only its id and
			// category, and nothing is posted to the tray.
			if (1 == GcmState.getAppState()) {
				Bundle lBundle = intent.getExtras();
				String noitificationId = lBundle.getString("notificationId");
				String categoryId = lBundle.getString("categoryId");
				LuaTable eventData = new LuaTable();
				eventData.setTable("notificationId",noitificationId);
				eventData.setTable("categoryId",categoryId);
				LocalNotifications.dispatchOnline(eventData);
			} else {
				showNotification(context, intent);
			}
		} else if (intent.getAction().equals(context.getPackageName()+".localnotificationclear")) {
			Bundle extras = intent.getExtras();
			String noitificationId = extras.getString("notificationId");
			LocalNotificationDatabase lSettings = new LocalNotificationDatabase();
			lSettings.deleteNotification(noitificationId);
			lSettings.close();
		} else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			LocalNotificationDatabase lSettings = new LocalNotificationDatabase();
			String[] ids = lSettings.getNotificationIds();
			if (ids != null) {
				for (String id : ids) {
					// data holds message, title, category, formatted date, pattern and alarm id,
					// in the order getNotificationData fills it.
					String[] data = lSettings.getNotificationData(id);
					if (data != null) {
						String message = data[0];
						String title = data[1];
						String categoryId = data[2];
						String date = data[3];
						String format = data[4];
						// A row stored without a pattern fired at once when created, so there is no
						// time to set again.
						if (format == null) {
							continue;
						}
						SimpleDateFormat sdf = new SimpleDateFormat(format);
						Date date2 = null;
						try {
							// The date was formatted with this same pattern, so parsing recovers
							// only what the pattern kept: with "yyyy-MM-dd" the alarm is set for
							// midnight of that day. A row whose text won't parse is skipped, not
							// dropped.
							date2 = sdf.parse(date);
						} catch (ParseException e) {
							continue;
						}
						long alarmTime = date2.getTime();
						int actionId = Integer.parseInt(data[5]);
						LocalNotifications.scheduleAlarm(id, message, title, categoryId, alarmTime, actionId);
					}
				}
			}
			// Closed only after the loop, since every row is read through this one handle.
			lSettings.close();
		}
	}

	/**
	 * Builds and posts the notification only when the notify_local_msg string resource reads
	 * "true"; otherwise the alarm is dropped silently.
	 */
	private void showNotification(Context context, Intent intent) {
		String packageName = context.getPackageName();
		Bundle lBundle = intent.getExtras();
		String message = lBundle.getString("message");
		String subject = lBundle.getString("title");
		String categoryId = lBundle.getString("categoryId");
		Notification notification = null;
		Resources res = context.getResources();
		NotificationCompat.Builder mBuilder;
		int defaults = 0;
		String local_msg_resource_str = "notify_local_msg";
		int local_msg_resource = res.getIdentifier(local_msg_resource_str,
				"string", packageName);
		String showNotification = context.getString(local_msg_resource);
		if (showNotification != null && showNotification.equalsIgnoreCase("true")) {
			String local_msg_icon_resource_str = "notify_local_msg_icon";
			int local_msg_icon_resource = res.getIdentifier(local_msg_icon_resource_str,
					"string", packageName);
			String iconName = context.getString(local_msg_icon_resource);
			// The icon resource names a drawable; when that name resolves to nothing, the drawable
			// named "icon" is used instead.
			int iconResId = res.getIdentifier(iconName, "drawable",
					packageName);
			if (iconResId == 0) {
				iconResId = res.getIdentifier("icon", "drawable", packageName);
			}
			// sound
			String local_msg_sound_resource_str = "notify_local_msg_sound";
			int local_msg_sound_resource = res.getIdentifier(local_msg_sound_resource_str, "string", packageName);
			String soundFlag = context.getString(local_msg_sound_resource);

			// vibrate
			String local_msg_vibrate_resource_str = "notify_local_msg_vibrate";
			int local_msg_vibrate_resource = res.getIdentifier(
					local_msg_vibrate_resource_str, "string", packageName);
			String vibrateFlag = context.getString(local_msg_vibrate_resource);

			// lights
			String local_msg_lights_resource_str = "notify_local_msg_lights";
			int local_msg_lights_resource = res.getIdentifier(
					local_msg_lights_resource_str, "string", packageName);
			String lightsFlag = context.getString(local_msg_lights_resource);

			// clear
			String local_msg_clear_resource_str = "notify_local_msg_clear";
			int local_msg_clear_resource = res.getIdentifier(
					local_msg_clear_resource_str, "string", packageName);
			String clearFlag = context.getString(local_msg_clear_resource);

			// With a limit of 3 the codes run 1, 2, 3, 1, ..., and the same number is the id
			// passed to notify, so the fourth notification replaces the first.
			notificationRequestCode++;
			int localNotificationCount = getMaxNotifications(context);
			if (notificationRequestCode > localNotificationCount) {
				notificationRequestCode = 1;
			}
			int requestCode = notificationRequestCode;

			Intent newIntent = new Intent();
			// The activity receives every extra of the fired alarm plus the slot number.
			newIntent.putExtras(intent.getExtras());
			newIntent.putExtra("requestCode", requestCode);

			String category = packageName + ".LOCAL_MSG_VIEW";
			newIntent.setAction(category);
			newIntent.addCategory(Intent.CATEGORY_DEFAULT);
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					requestCode, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// The incoming intent is reused as the delete intent, so it already carries
			// notificationId for the clear branch of onReceive.
			intent.setAction(KonyMain.getAppContext().getPackageName()+".localnotificationclear");
			// FLAG_UPDATE_CURRENT with a reused request code replaces the extras of the earlier
			// PendingIntent in that slot.
			PendingIntent deleteIntent = PendingIntent.getBroadcast(KonyMain.getAppContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder = new NotificationCompat.Builder(context)
					.setSmallIcon(iconResId).setContentTitle(subject)
					.setAutoCancel(true).setContentText(message)
					.setWhen(System.currentTimeMillis()).setContentIntent(contentIntent)
					.setDeleteIntent(deleteIntent);

			ArrayList<Action> watchActions = new ArrayList<Action>();
			ArrayList<Action> androidActions = new ArrayList<Action>();
			NotificationCompat.Action newAction;
			NotificationSettings lSettings = new NotificationSettings();
			HashMap<String, Object> categoryProperties;
			int priorityValue = 0;
			if (categoryId != null && categoryId.length() > 0) {
				// Each listed action id is looked up in NotificationSettings; empty ids and
				// unknown actions are skipped.
				String[] catActionIds = lSettings.getCategoryActionIds(categoryId);
				if (catActionIds != null) {
					// updating action buttons from settings
					for (String actionId : catActionIds) {
						if (actionId.length() > 0) {
							String[] actionDetails = lSettings.getAction(actionId);
							if (actionDetails != null) {
								int actionIconResId = 0;
								// actionDetails holds the button label, an icon file name and a
								// visibleOn code, in that order.
								Integer visibleOn = Integer.valueOf(actionDetails[2]);
								Intent actionIntent = new Intent();
								actionIntent.putExtras(intent.getExtras());
								String newActionPackageName = context.getPackageName();
								String newCategory = newActionPackageName + ".LOCAL_MSG_VIEW";
								actionIntent.setAction(newCategory);
								actionIntent.putExtra("actionId", actionId);
								actionIntent.addCategory(Intent.CATEGORY_DEFAULT);

								// With a limit of 5 the first button gets 6, later ones 7 through
								// 16, then 6 again; any value at or below the limit, such as the
								// initial 0, restarts at the bottom of the range.
								int newMinRange = getMaxNotifications(context) + 1;
								int newMaxRange = getMaxNotifications(context) * 3 + 1;
								if (actionRequestCode > getMaxNotifications(context)) {
									actionRequestCode ++;
								} else {
									actionRequestCode = newMinRange;
								}
								if (actionRequestCode > newMaxRange) {
									actionRequestCode = newMinRange;
								}
								int reqCode = actionRequestCode;
								// Carries the notification's slot number, not the button's own
								// reqCode.
								actionIntent.putExtra("requestCode", requestCode);
								PendingIntent actionContentIntent = PendingIntent.getActivity(context, reqCode, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
								try {
									// The icon file name is cut at its first dot, so "ok.png"
									// looks up drawable "ok"; a name without a dot throws, and the
									// button keeps icon 0.
									actionIconResId = res.getIdentifier(actionDetails[1].substring(0, actionDetails[1].indexOf(".")), "drawable", context.getPackageName());
								} catch (Exception e) {
								}
								
								newAction = new Action.Builder(
										actionIconResId, actionDetails[0],
										actionContentIntent).build();

								// Watch-only actions go only into the wearable extender; all
								// others are added to both the wearable and the phone
								// notification.
								if (ACTION_VISIBLEON_WATCH_ONLY == visibleOn) {
									watchActions.add(newAction);
								} else {
									watchActions.add(newAction);
									androidActions.add(newAction);
								}
							}
						}
					}
					mBuilder.extend(new NotificationCompat.WearableExtender().addActions(watchActions));
					for (Action action : androidActions) {
						mBuilder.addAction(action);
					}
				}
				categoryProperties = lSettings.getCategoryProperties(categoryId);
				lSettings.close();
				if (categoryProperties != null && categoryProperties.size() > 0) {
					for(String key : categoryProperties.keySet()){
						Object value = categoryProperties.get(key);
						if(key.equalsIgnoreCase("priority")){
							// The stored priority is a numeric string parsed as a double and
							// truncated, so "1.0" gives 1; the same value later sets the channel
							// importance.
							priorityValue = (int) Double.parseDouble((String)value);
							mBuilder.setPriority(priorityValue);
						}
					}
				}
			}
			if (clearFlag != null && clearFlag.equalsIgnoreCase("true")) {
				// The clear flag sets the starting value 32; sound, vibrate and lights bits are
				// OR'd on top, and setDefaults is skipped when none is set.
				defaults = 32;
			}
			if (soundFlag != null && soundFlag.equalsIgnoreCase("true")) {
				defaults = defaults | Notification.DEFAULT_SOUND;
			}
			if (vibrateFlag != null && vibrateFlag.equalsIgnoreCase("true")) {
				defaults = defaults | Notification.DEFAULT_VIBRATE;
			}
			if (lightsFlag != null && lightsFlag.equalsIgnoreCase("true")) {
				defaults = defaults | Notification.DEFAULT_LIGHTS;
			}
			if (defaults > 0) {
				mBuilder.setDefaults(defaults);
			}
			// Channels exist only from API 26; the channel is created every time, and
			// createNotificationChannel leaves an existing one as it is.
			if (KonyMain.mSDKVersion >= 26) {
				NotificationManager mNotificationManager = (NotificationManager) context
						.getSystemService("notification");
				String channelSuffix = "local";
				String channelTitle = "Local Notifications";
				String channelDescription = "All local notifications will be displayed under this category";
				String servicename = "use_same_channel_details_for_local_notifications";
				int serviceResId = context.getResources().getIdentifier(
						servicename, "string", packageName);
				boolean createChannelForPush = false;
				if (0 != serviceResId) {
					createChannelForPush = Boolean.parseBoolean(context
							.getString(serviceResId));
				}
				// When use_same_channel_details_for_local_notifications is "true", the push
				// channel id and its title and description resources are used, giving "push_" plus
				// the package name instead of "local_" plus the package name.
				if (createChannelForPush) {
					channelSuffix = "push";
				}
				String channelId = (channelSuffix +"_"+ context.getPackageName());
				int channel_title_resource_int = context
						.getResources().getIdentifier(
								"notify_"+channelSuffix
										+ "_msg_channel_title", "string",
								packageName);
				if (channel_title_resource_int != 0) {
					channelTitle = context
							.getString(channel_title_resource_int);
				}
				int channel_desc_resource_int = context
						.getResources().getIdentifier(
								"notify_"+channelSuffix
										+ "_msg_channel_desc", "string",
								packageName);
				if (channel_desc_resource_int != 0) {
					channelDescription = context
							.getString(channel_desc_resource_int);
				}
				NotificationChannel chan = null;
				chan = new NotificationChannel(channelId,
						channelTitle,
						GcmState.getChannelImportance(priorityValue));
				chan.setDescription(channelDescription);
				chan.enableLights(true);
				boolean enableVibrate = false;
				if (vibrateFlag != null && vibrateFlag.equalsIgnoreCase("true")) {
					enableVibrate = true;
				}
				// Lights are always enabled on the channel; vibration only when the vibrate
				// resource is "true".
				chan.enableVibration(enableVibrate);
				mNotificationManager.createNotificationChannel(chan);
				mBuilder.setChannelId(channelId);
			}
			notification = mBuilder.build();
			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
			notificationManager.notify(requestCode, notification);
		}
	}

	/**
	 * Reads the notification slot limit from the notify_local_msg_notifications_count string: "80"
	 * gives 50, "abc" or a missing resource gives 1, and "7" gives 7.
	 */
	private static int getMaxNotifications(Context pContext) {
		int count = 1;
		String packageName = pContext.getPackageName();
		Resources res = pContext.getResources();
		int local_count_resource = res.getIdentifier(
				"notify_local_msg_notifications_count", "string", packageName);
		if (local_count_resource != 0) {
			String local_count = pContext.getString(local_count_resource);
			try {
				count = Integer.parseInt(local_count);
				if (count > 50 ) {
					count = 50;
					return count;
				}
			} catch (Exception e) {
				count = 1;
			}
		}
		return count;
	}
}
