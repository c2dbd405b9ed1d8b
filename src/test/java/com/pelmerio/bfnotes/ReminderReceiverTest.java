/*
 * Robolectric tests for reminders. A note's stored reminder time (datahora_lembrete) becomes an
 * AlarmManager alarm, either when the note is saved in EditNotes or when
 * ReminderReceiver.setAllAlarms runs. Sending the alarm's PendingIntent posts a notification whose
 * tap opens that note in EditNotes. Alarms and notifications are read back through Robolectric
 * shadows of the system services. After an alarm is sent, the main looper is idled so the
 * receiver's work finishes before the checks.
 */
package com.pelmerio.bfnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.pelmerio.bfnotes.database.SQLiteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records scheduled alarms, so tests can read and fire them without waiting.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Stores a note stamped now, with the text as both title and body, a white colour and an empty
     * category. The id is returned as a String because the intents carry ids as strings.
     */
    private String insert(String text, long reminder) {
        return String.valueOf(TestNotes.insert(app, text, text, System.currentTimeMillis(), reminder, "#FFFFFF", ""));
    }

    /**
     * Reads back the stored reminder. It assumes the row exists, because the result of moveToFirst
     * is not checked, and it closes its own cursor and database handle.
     */
    private long reminderOf(String id) {
        SQLiteDatabase db = SQLiteHelper.getDatabase(app);
        Cursor c = db.rawQuery("select datahora_lembrete from anotacoes where anotacao_id = ?", new String[]{id});
        c.moveToFirst();
        long value = c.getLong(0);
        c.close();
        db.close();
        return value;
    }

    /** Opens the note in EditNotes and clicks its Save button, which schedules the reminder. */
    private void saveInEditor(String id) {
        Intent intent = new Intent(app, EditNotes.class).putExtra("anotacao_id", id).putExtra("editing_mode", true);
        EditNotes editor = Robolectric.buildActivity(EditNotes.class, intent).setup().get();
        ArrayList<View> found = new ArrayList<>();
        // Finds the Save button by its visible text, which matches ignoring case and by substring,
        // and takes the first match.
        editor.getWindow().getDecorView().findViewsWithText(found, "Save", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Runs whatever the click posted before the alarm list is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedReminderFiresNotificationThatOpensTheNoteAndClearsIt() throws Exception {
        // One hour ahead: 3,600,000 ms.
        long at = System.currentTimeMillis() + 3_600_000L;
        String id = insert("Buy milk", at);
        saveInEditor(id);

        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm is set for exactly the stored reminder time.
        assertEquals(at, alarm.triggerAtTime);
        // Sending the operation delivers what the system would deliver at trigger time.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("default", n.getChannelId());
        assertEquals("Reminder", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Buy milk", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Firing resets the stored reminder to 0. Another test below shows that setAllAlarms
        // schedules nothing for a reminder of 0.
        assertEquals(0, reminderOf(id));

        // The notification's tap opens EditNotes in editing mode on this note.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        EditNotes editor = Robolectric.buildActivity(EditNotes.class, open).setup().get();
        assertEquals("Buy milk", ((EditText) editor.findViewById(R.id.LETNotepad)).getText().toString());
    }

    @Test
    public void eachReminderOpensItsOwnNoteAndDeletedNoteShowsNothing() throws Exception {
        // Reminders far in the future (5e12 to 7e12 ms), so none of them is already past.
        String first = insert("first", 5_000_000_000_000L);
        String second = insert("second", 6_000_000_000_000L);
        String gone = insert("gone", 7_000_000_000_000L);
        // The alarms are created before the delete, so the alarm for the deleted note still fires
        // below.
        new ReminderReceiver().setAllAlarms(app, ReminderReceiver.ACTION_CREATE);
        SQLiteDatabase db = SQLiteHelper.getDatabase(app);
        db.delete("anotacoes", "anotacao_id = ?", new String[]{gone});
        db.close();

        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarm.operation.send();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Only two notifications: the alarm for the deleted note posts nothing.
        assertEquals(2, shadowOf(nm).size());
        for (String id : new String[]{first, second}) {
            // Notifications are looked up by note id, and sending contentIntent starts an activity
            // that the application shadow records.
            shadowOf(nm).getNotification(Integer.parseInt(id)).contentIntent.send();
            assertEquals(id, shadowOf(app).getNextStartedActivity().getStringExtra("anotacao_id"));
        }
    }

    @Test
    public void setAllAlarmsCreatesOnePerPendingReminderAndCancelsThem() {
        String first = insert("one", 5_000_000_000_000L);
        // A reminder of 0 counts as none, so it gets no alarm.
        insert("none", 0);
        String third = insert("three", 6_000_000_000_000L);
        ReminderReceiver receiver = new ReminderReceiver();

        receiver.setAllAlarms(app, ReminderReceiver.ACTION_CREATE);
        List<ScheduledAlarm> set = alarms.getScheduledAlarms();
        // One alarm for each nonzero reminder, in insertion order, each holding its note id as the
        // "id" extra.
        assertEquals(2, set.size());
        assertEquals(5_000_000_000_000L, set.get(0).triggerAtTime);
        assertEquals(first, shadowOf(set.get(0).operation).getSavedIntent().getStringExtra("id"));
        assertEquals(6_000_000_000_000L, set.get(1).triggerAtTime);
        assertEquals(third, shadowOf(set.get(1).operation).getSavedIntent().getStringExtra("id"));
        // setAlarm's flags: on a device a PendingIntent that differs in FLAG_IMMUTABLE cannot cancel the editor's alarm.
        assertTrue(set.get(0).operation.isImmutable());

        receiver.setAllAlarms(app, ReminderReceiver.ACTION_CANCEL);
        // Cancelling with the same kind of PendingIntent removes every alarm that was created.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
