/*
 * Tests local notifications end to end. Creating a notification schedules an AlarmManager alarm
 * and stores a row. Cancelling removes both. Firing an alarm posts a notification when
 * KonyMain.appState is 0. When appState is 1 it calls the script's online callback and drops the
 * row instead. A boot-completed broadcast sets the alarms of still-listed rows again. Category
 * actions and properties from kony.notificationsettings shape the posted notification. A row with
 * no dateTime is listed, survives a boot and can be cancelled.
 */
package com.solvavo.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.quaranex.token.AppHost.call;
import static com.solvavo.Tables.list;
import static com.solvavo.Tables.table;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quaranex.token.ApacheHttpRunner;
import com.quaranex.token.AppHost;
import com.solvavo.RecordingFunction;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

@RunWith(ApacheHttpRunner.class)
public class LocalNotificationsTest {
    /**
     * The same pattern writes the date and is sent as its format, so the parsed time matches what
     * was written, to the second.
     */
    private static final String FORMAT = "dd/MM/yyyy HH:mm:ss";

    /**
     * Builds a create request whose title and message are derived from the id. For example, "n1"
     * gives "Titulo n1" and "Mensaje n1".
     */
    private static LuaTable note(String id, long at, String category) {
        return table("id", id, "message", "Mensaje " + id, "title", "Titulo " + id, "categoryId", category,
                "dateTime", table("date", new SimpleDateFormat(FORMAT).format(new Date(at)), "format", FORMAT));
    }

    /** Fires the next alarm as AlarmManager does (off the schedule, its PendingIntent sent); answers the last notification shown. */
    private static Notification fireNextAlarm() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Sending the PendingIntent stands for the alarm going off. The idle lets the resulting
        // work run before notifications are read.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        List<Notification> shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Answers null when nothing has been posted.
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    @Test
    public void createFireCancelListAndRescheduleAfterBoot() throws Exception {
        AppHost.start();
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        RecordingFunction online = new RecordingFunction();
        RecordingFunction offline = new RecordingFunction();
        call("kony.localnotifications", "setCallbacks", table("onlinenotification", online, "offlinenotification", offline));

        // Rounds down to a whole second and adds 60 s, because the date string holds only seconds.
        // For example, 1,234,567 ms becomes 1234 s, then 1294 s, so at is 1,294,000 and the
        // trigger time can equal it exactly.
        long at = (System.currentTimeMillis() / 1000 + 60) * 1000;
        call("kony.localnotifications", "create", note("n1", at, null));
        call("kony.localnotifications", "create", note("n2", at + 60000, null));
        call("kony.localnotifications", "create", note("n3", at + 120000, null));
        assertEquals(3, alarms.getScheduledAlarms().size());
        // The earliest of the three alarms, n1, is next.
        assertEquals(at, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        try {
            // Creating a notification with an id already in use throws LuaError.
            call("kony.localnotifications", "create", note("n1", at, null));
            throw new AssertionError("a reused id must fail");
        } catch (LuaError expected) {
        }

        // cancel: its alarm and its row go
        call("kony.localnotifications", "cancel", list("n3"));
        // One of the three alarms and one of the three rows are gone.
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(2, ((LuaTable) call("kony.localnotifications", "getNotifications")[0]).size());

        // app not running: the alarm posts the notification
        KonyMain.appState = 0;
        // n1 fires first and is posted with its title and text. The online callback is not called,
        // and n1's row stays listed.
        Notification shown = fireNextAlarm();
        assertEquals("Titulo n1", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Mensaje n1", shown.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(online.none());

        // app running: the alarm calls the script's online callback, and the row goes
        KonyMain.appState = 1;
        // n2 fires next. The callback gets a table with notificationId n2, and n2's row is
        // removed.
        fireNextAlarm();
        Object[] args = online.next();
        assertNotNull(args);
        assertEquals("n2", ((LuaTable) args[0]).getTable("notificationId"));
        LuaTable pending = (LuaTable) call("kony.localnotifications", "getNotifications")[0];
        assertEquals(1, pending.size());
        assertEquals("n1", ((LuaTable) pending.list.get(0)).getTable("id"));

        // after a boot (alarms lost) the pending one is set again at its time
        assertNull(alarms.peekNextScheduledAlarm());
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(at, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void categoryActionsAndPropertiesShapeThePostedNotification() throws Exception {
        AppHost.start();
        // createAction answers a table whose actionId is the given id.
        assertEquals("pay", ((LuaTable) call("kony.notificationsettings", "createAction",
                table("id", "pay", "label", "Pagar"))[0]).getTable("actionId"));
        call("kony.notificationsettings", "createAction", table("id", "later", "label", "Luego",
                "pspConfig", table("visibleOn", 0.0)));
        // pay is listed twice here.
        call("kony.notificationsettings", "createCategory", table("categoryId", "bills",
                "actions", list(table("actionId", "pay"), table("actionId", "later"), table("actionId", "pay"))));
        call("kony.notificationsettings", "registerCategory", table("categories", list(table("categoryId", "bills"))));
        // Priority 1.0 becomes notification priority 1 and a channel of high importance.
        call("kony.notificationsettings", "setProperties", table("categoryId", "bills", "properties", table("priority", 1.0)));
        try {
            // A category with four actions throws LuaError.
            call("kony.notificationsettings", "createCategory", table("categoryId", "many",
                    "actions", list(table("actionId", "a"), table("actionId", "b"), table("actionId", "c"), table("actionId", "d"))));
            throw new AssertionError("more than three actions must fail");
        } catch (LuaError expected) {
        }

        KonyMain.appState = 0;
        // Created 60 s ahead, but fireNextAlarm sends it straight away whatever its time.
        call("kony.localnotifications", "create", note("b1", System.currentTimeMillis() + 60000, "bills"));
        Notification shown = fireNextAlarm();
        // the duplicate action is dropped, the watch-only one is not on the phone
        assertEquals(1, shown.actions.length);
        assertEquals("Pagar", shown.actions[0].title);
        assertEquals(1, shown.priority);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, ((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(shown.getChannelId()).getImportance());
    }

    @Test
    public void aNotificationWithoutDateTimeIsListedKeptOverABootAndCancelled() throws Exception {
        AppHost.start();
        Context context = RuntimeEnvironment.getApplication();
        // With no dateTime, the notification still appears in the listed rows.
        call("kony.localnotifications", "create", table("id", "now", "message", "Ya", "title", "Ahora"));
        LuaTable listed = (LuaTable) call("kony.localnotifications", "getNotifications")[0];
        assertEquals("now", ((LuaTable) listed.list.get(0)).getTable("id"));
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        ShadowLooper.idleMainLooper();
        call("kony.localnotifications", "cancel", list("now"));
        // Once nothing is pending, the list answer equals an empty Vector.
        assertEquals(new Vector<Object>(), call("kony.localnotifications", "getNotifications")[0]);
    }
}
