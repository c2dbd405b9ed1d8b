/*
 * Drives a home-screen widget that shows one note at a time from the anotacoes table, newest
 * first, with arrow buttons to page through the notes. onUpdate wires each button to a broadcast
 * back to this provider, then calls renderViews, which reads the database and fills in the views.
 * onReceive handles those broadcasts: it moves or resets the position, or opens EditNotes to add,
 * edit or delete a note, and then re-renders every instance through onUpdate. The position lives
 * in two static fields, so all instances share it.
 */
package com.pelmerio.bfnotes;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.format.DateFormat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.pelmerio.bfnotes.database.SQLiteHelper;

import java.util.Date;

public class BFNotesWidgetProvider extends AppWidgetProvider {

    /**
     * These strings are the broadcast actions carried by the button PendingIntents. EditNotes
     * sends ACTION_WIDGET_UPDATE_FROM_ACTIVITY after a save or delete.
     */
    public static final String ACTION_MOVE_LEFT = "action_move_left";
    public static final String ACTION_MOVE_RIGHT = "action_move_right";
    public static final String ACTION_ADD = "action_add";
    public static final String ACTION_EDIT = "action_edit";
    public static final String ACTION_DELETE = "action_delete";
    public static final String ACTION_WIDGET_UPDATE_FROM_ACTIVITY = "action_widget_update_from_activity";
    /**
     * Zero-based position of the shown note in newest-first order. onReceive may push it one past
     * the last note; renderViews clamps it back and writes the result here.
     */
    public static int currentIndex = 0;
    /**
     * Id of the note renderViews last displayed, used by edit and delete; null until a note has
     * been rendered.
     */
    public static String currentId;

    /**
     * Runs when the first instance is placed, so the widget starts at the newest note.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        currentId = null;
        currentIndex = 0;
    }

    /**
     * Builds a fresh RemoteViews on every redraw, so the click intents are attached again each
     * time along with the text.
     */
    public void onUpdate(Context context, AppWidgetManager mgr, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget);

        views.setOnClickPendingIntent(R.id.BTAdd, createPendingIntent(context, ACTION_ADD));
        views.setOnClickPendingIntent(R.id.TVTextPanel, createPendingIntent(context, ACTION_EDIT));
        views.setOnClickPendingIntent(R.id.BTDelete, createPendingIntent(context, ACTION_DELETE));
        views.setOnClickPendingIntent(R.id.BTArrowRight, createPendingIntent(context, ACTION_MOVE_RIGHT));
        views.setOnClickPendingIntent(R.id.BTArrowLeft, createPendingIntent(context, ACTION_MOVE_LEFT));

        renderViews(context, views);

        mgr.updateAppWidget(appWidgetIds, views);
        super.onUpdate(context, mgr, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Redrawing happens after this try, so the widget still reflects the current index if a
        // branch throws.
        try {
            if (action.equals(ACTION_WIDGET_UPDATE_FROM_ACTIVITY)) {
                currentIndex = 0;
                currentId = null;
            } else if (action.equals(ACTION_MOVE_LEFT)) {
                currentIndex--;
                if (currentIndex < 0) {
                    currentIndex = 0;
                }
            } else if (action.equals(ACTION_MOVE_RIGHT)) {
                // The clamp here allows currentIndex to equal rowCount, and renderViews then pulls
                // it back to rowCount - 1. With 3 notes at index 2, a right tap gives 3, which
                // stays 3 here; the third note is rendered and currentIndex is reset to 2.
                currentIndex++;

                int rowCount = countNotes(context);
                if (currentIndex > rowCount) {
                    currentIndex = rowCount;
                }
            } else if (action.equals(ACTION_ADD)) {
                // The receiver context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to
                // start the editor from it.
                Intent editNotesIntent = new Intent(context, EditNotes.class);
                editNotesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                editNotesIntent.putExtra("editing_mode", false);

                context.startActivity(editNotesIntent);
            } else if (action.equals(ACTION_EDIT)) {
                // Tapping the text panel does nothing until a note has been rendered and currentId
                // set.
                if (currentId != null) {
                    Intent editNotesIntent = new Intent(context, EditNotes.class);
                    editNotesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    editNotesIntent.putExtra("anotacao_id", currentId);
                    editNotesIntent.putExtra("editing_mode", true);

                    context.startActivity(editNotesIntent);
                }
            } else if (action.equals(ACTION_DELETE)) {
                if (currentId != null) {
                    // Deletion is left to EditNotes: the exec_delete extra makes it ask for
                    // confirmation right after loading the note.
                    Intent editNotesIntent = new Intent(context, EditNotes.class);
                    editNotesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    editNotesIntent.putExtra("anotacao_id", currentId);
                    editNotesIntent.putExtra("editing_mode", true);
                    editNotesIntent.putExtra("exec_delete", true);

                    context.startActivity(editNotesIntent);
                } else {
                    Toast.makeText(context, context.getString(R.string.nenhuma_anotacao_selecionada), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, BFNotesWidgetProvider.class);

        // Re-renders every placed instance whatever the action was, including broadcasts none of
        // the branches above match.
        onUpdate(context, mgr, mgr.getAppWidgetIds(componentName));
        super.onReceive(context, intent);
    }

    /**
     * Opens and closes its own database handle, so it shares no connection with the caller.
     */
    private int countNotes(Context context) {
        SQLiteDatabase db = SQLiteHelper.getDatabase(context);
        Cursor c = db.rawQuery("select count(*) as row_count from anotacoes", null);
        int rowCount = 0;

        if (c.moveToFirst()) {
            rowCount = c.getInt(c.getColumnIndex("row_count"));
        }

        c.close();
        db.close();
        return rowCount;
    }

    private void renderViews(Context context, RemoteViews views) {
        try {
            int rowCount = countNotes(context);

            SQLiteDatabase db = SQLiteHelper.getDatabase(context);
            // pageNumber keeps the raw index only for the empty case, where the label reads 0/0
            // when the index is 0.
            int index = currentIndex, pageNumber = index;

            if (rowCount > 0) {
                if (index >= rowCount) {
                    index = rowCount - 1;
                }

                // An offset of index in descending id order picks the note at that position; the
                // limit only has to be at least one.
                Cursor c = db.rawQuery("select anotacao_id, anotacao, datahora from anotacoes order by anotacao_id desc limit " + rowCount + " offset " + index, null);

                if (c.moveToFirst()) {
                    // datahora holds epoch milliseconds as text. The month and weekday
                    // abbreviations get their first letter upper-cased.
                    long datahora = Long.parseLong(c.getString(c.getColumnIndex("datahora")));
                    Date date = new Date(datahora);

                    String month = (String) DateFormat.format("MMM", date);
                    month = month.substring(0, 1).toUpperCase() + month.substring(1);
                    CharSequence day = DateFormat.format("dd", date);
                    CharSequence year = DateFormat.format("yyyy", date);

                    views.setTextViewText(R.id.TVTime, month + ". " + day + ", " + year);

                    String weekday = (String) DateFormat.format("E", date);
                    weekday = weekday.substring(0, 1).toUpperCase() + weekday.substring(1);

                    views.setTextViewText(R.id.TVWeekday, weekday);
                    views.setTextViewText(R.id.TVTextPanel, c.getString(c.getColumnIndex("anotacao")));

                    currentId = c.getString(c.getColumnIndex("anotacao_id"));
                }

                // Writes the clamped index back, so the next arrow tap starts from the note
                // actually shown. The label is one-based: index 0 of 3 notes shows 1/3.
                currentIndex = index;
                pageNumber = index + 1;
                c.close();
            }

            views.setTextViewText(R.id.TVPageInfo, pageNumber + "/" + rowCount);

            if (rowCount == 0) {
                views.setTextViewText(R.id.TVTextPanel, context.getString(R.string.nenhuma_anotacao));
                // The host reapplies these views onto the same layout, so the last note's date goes.
                views.setTextViewText(R.id.TVTime, "");
                views.setTextViewText(R.id.TVWeekday, "");
            }

            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * All buttons share request code 0, but their intents differ by action, so each button gets
     * its own PendingIntent. FLAG_IMMUTABLE is added only from API 23.
     */
    private PendingIntent createPendingIntent(Context context, String action) {
        Intent intent = new Intent(context, BFNotesWidgetProvider.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
