/*
 * Schedules and delivers note reminders through AlarmManager. setAlarm and setAllAlarms read
 * datahora_lembrete for one note or for every note with a positive value in anotacoes, and either
 * register a wakeup alarm at that time or cancel it, with the PendingIntent built by alarmIntent.
 * When an alarm fires, onReceive takes the note id from the "id" extra, loads the anotacao text,
 * posts a notification through notifyUser and writes 0 back to datahora_lembrete. Note ids must
 * parse as integers, because they serve both as PendingIntent request codes and as notification
 * ids.
 */
package com.pelmerio.bfnotes;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pelmerio.bfnotes.database.SQLiteHelper;

public class ReminderReceiver extends BroadcastReceiver {
    public static final String ACTION_CREATE = "create";
    public static final String ACTION_CANCEL = "cancel";

    /**
     * On API 26 and later, registers the "default" channel that notifyUser's builder names; older
     * versions have no channels, so it returns at once. notifyUser calls it before every
     * notification, so the channel exists even if nothing else created it.
     */
    public void initChannels(Context context) {
        if (Build.VERSION.SDK_INT < 26) return;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = new NotificationChannel("default", "BFNotes", importance);
        mChannel.setDescription("BFNotes notification");

        notificationManager.createNotificationChannel(mChannel);
    }

    /**
     * The note id is both the content intent's request code and the notification id, so a second
     * reminder for the same note replaces the first notification. FLAG_CANCEL_CURRENT drops any
     * earlier PendingIntent for that request code, so the new extras are the ones EditNotes
     * receives. A non-numeric id throws NumberFormatException from Integer.parseInt.
     */
    private void notifyUser(Context context, String note, String id) {
        initChannels(context);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "default");
        mBuilder.setSmallIcon(R.drawable.logo);
        mBuilder.setContentTitle(context.getString(R.string.lembrete));
        mBuilder.setContentText(note);
        mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.reminder));
        // Pattern of off and on durations in milliseconds: wait 100, vibrate 350, wait 100,
        // vibrate 350.
        mBuilder.setVibrate(new long[]{100, 350, 100, 350});
        mBuilder.setAutoCancel(true);

        Intent resultIntent = new Intent(context, EditNotes.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resultIntent.putExtra("anotacao_id", id);
        resultIntent.putExtra("editing_mode", true);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, Integer.parseInt(id), resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(
                Integer.parseInt(id),
                mBuilder.build()
        );
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SQLiteDatabase db = SQLiteHelper.getDatabase(context);
        // The "id" extra is the one alarmIntent puts on the broadcast. If the note no longer
        // exists, moveToFirst is false and no notification is shown.
        String id = intent.getStringExtra("id");
        String query = "select anotacao from anotacoes where anotacao_id = ?";
        Cursor cursor = db.rawQuery(query, new String[]{id});

        if (cursor.moveToFirst()) {
            notifyUser(context, cursor.getString(cursor.getColumnIndex("anotacao")), id);

            // Clears the reminder date and time
            ContentValues content = new ContentValues();
            // A value of 0 fails the "datahora_lembrete > 0" filter in setAllAlarms, so a reminder
            // that has fired is not scheduled again.
            content.put("datahora_lembrete", 0);
            db.update("anotacoes", content, "anotacao_id = ?", new String[]{id});
        }

        cursor.close();

        db.close();
    }

    /**
     * Walks every note with a positive reminder time and applies the action to each one. Any
     * action other than the two constants changes nothing, and a null action throws at equals.
     * With RTC_WAKEUP, the stored value is read as wall-clock milliseconds since the epoch.
     */
    public void setAllAlarms(Context context, String action) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        SQLiteDatabase db = SQLiteHelper.getDatabase(context);
        String query = "select anotacao_id, datahora_lembrete from anotacoes where datahora_lembrete > 0";
        Cursor cursor = db.rawQuery(query, null);

        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("anotacao_id"));
            PendingIntent pendingIntent = alarmIntent(context, id);

            if (action.equals(ACTION_CREATE)) {
                am.set(AlarmManager.RTC_WAKEUP, cursor.getLong(cursor.getColumnIndex("datahora_lembrete")), pendingIntent);
            } else if (action.equals(ACTION_CANCEL)) {
                am.cancel(pendingIntent);
            }
        }

        cursor.close();

        db.close();
    }

    /**
     * Same as setAllAlarms for a single note, except that the stored time is not filtered. A
     * cancel therefore still works after the time has been cleared. If no row matches the id,
     * nothing is scheduled or cancelled.
     */
    public void setAlarm(Context context, String id, String action) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        SQLiteDatabase db = SQLiteHelper.getDatabase(context);
        String query = "select datahora_lembrete from anotacoes where anotacao_id = ?";
        Cursor cursor = db.rawQuery(query, new String[]{id});

        if (cursor.moveToFirst()) {
            PendingIntent pendingIntent = alarmIntent(context, id);

            if (action.equals(ACTION_CREATE)) {
                am.set(AlarmManager.RTC_WAKEUP, cursor.getLong(cursor.getColumnIndex("datahora_lembrete")), pendingIntent);
            } else if (action.equals(ACTION_CANCEL)) {
                am.cancel(pendingIntent);
            }
        }

        cursor.close();

        db.close();
    }

    /**
     * The alarm's PendingIntent for one note, shared by setAllAlarms and setAlarm so that either
     * can cancel what the other set. The note id is the request code, so each note gets its own
     * PendingIntent slot; FLAG_IMMUTABLE is part of a PendingIntent's identity.
     */
    private static PendingIntent alarmIntent(Context context, String id) {
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.putExtra("id", id);
        int flags;
        // FLAG_IMMUTABLE exists only from API 23 (M). FLAG_UPDATE_CURRENT keeps the existing
        // PendingIntent for this request code and refreshes its "id" extra.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }

        return PendingIntent.getBroadcast(context, Integer.parseInt(id), intent, flags);
    }
}
