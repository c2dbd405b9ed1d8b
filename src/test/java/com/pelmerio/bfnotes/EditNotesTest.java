/*
 * Robolectric tests of the note editor activity. Each test opens it with an intent, either blank
 * or with editing_mode and a note id, and clicks its buttons by visible text. It then checks the
 * database rows, scheduled alarms, started intents or the dialogs and popups shown. Notes are
 * inserted directly with a fixed creation time, so dates and weekdays in the UI are predictable.
 * Click helpers idle the main looper after each click so posted work is done before the next
 * check.
 */
package com.pelmerio.bfnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelmerio.bfnotes.colorchooser.ColorButton;
import com.pelmerio.bfnotes.database.SQLiteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class EditNotesTest {
    /**
     * Month 0 is January in GregorianCalendar; the tests expect this instant to show as "Jan. 15,
     * 2025" on a "Wed".
     */
    private static final long JAN_15_2025 = new GregorianCalendar(2025, 0, 15, 9, 30).getTimeInMillis();
    private final Application app = RuntimeEnvironment.getApplication();

    private long note(String text, long reminder, String color, String category) {
        // Returns the new note's id; title and text are both the given string.
        return TestNotes.insert(app, text, text, JAN_15_2025, reminder, color, category);
    }

    /** Rows as "titulo|anotacao|datahora|datahora_lembrete|color|categoria". */
    private ArrayList<String> rows() {
        SQLiteDatabase db = SQLiteHelper.getDatabase(app);
        Cursor c = db.rawQuery("select titulo, anotacao, datahora, datahora_lembrete, color, categoria from anotacoes order by anotacao_id", null);
        ArrayList<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getLong(2) + "|" + c.getLong(3) + "|" + c.getString(4) + "|" + c.getString(5));
        }
        c.close();
        db.close();
        return rows;
    }

    private static EditNotes open(Intent intent) {
        // setup takes the activity through create, start and resume, so its views are ready.
        return Robolectric.buildActivity(EditNotes.class, intent).setup().get();
    }

    private Intent editing(long id) {
        // The id is passed as a string extra named anotacao_id.
        return new Intent(app, EditNotes.class).putExtra("editing_mode", true).putExtra("anotacao_id", String.valueOf(id));
    }

    private static void click(View root, String text) {
        // find needs the whole text to be equal, so a label that only contains the text is not
        // picked.
        View view = find(root, text);
        if (view == null) throw new AssertionError("no view with text " + text);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Depth-first, with the first match in child order winning.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View root(EditNotes activity) {
        return activity.getWindow().getDecorView();
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int iconRes(EditNotes activity, int id) {
        // Compares icons by the resource id their drawable was created from.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void type(EditNotes activity, String text) {
        ((EditText) activity.findViewById(R.id.LETNotepad)).setText(text);
    }

    @Test
    public void saveStoresNewNoteWithFoldedTitle() {
        EditNotes empty = open(new Intent(app, EditNotes.class));
        // Whitespace-only text is not saved, and the editor stays open.
        type(empty, " \n \n");
        click(root(empty), "Save");
        assertTrue(rows().isEmpty());
        assertFalse(empty.isFinishing());

        long before = System.currentTimeMillis();
        EditNotes activity = open(new Intent(app, EditNotes.class));
        // Whitespace runs fold to single spaces in the title, giving "Buy milk now " plus 36 x's,
        // 49 characters; " tail" would bring it to 54 and is left out. The stored text is the
        // typed string without the trailing blank lines and spaces appended below.
        String typed = "Buy\n\nmilk \t now " + "x".repeat(36) + " tail";
        type(activity, typed + "\n\n  ");
        click(root(activity), "Save");
        assertTrue(activity.isFinishing());
        ArrayList<String> rows = rows();
        assertEquals(1, rows.size());
        // Limit -1 keeps trailing empty fields, so the empty colour and category still give six
        // parts.
        String[] row = rows.get(0).split("\\|", -1);
        assertEquals("Buy milk now " + "x".repeat(36), row[0]);
        assertEquals(typed, row[1]);
        long datahora = Long.parseLong(row[2]);
        // Creation time must lie between a minute before the test began and now.
        assertTrue(datahora >= before - 60000 && datahora <= System.currentTimeMillis());
        assertEquals("0", row[3]);
        assertEquals("", row[4]);
        assertEquals("", row[5]);
        // No reminder, so saving schedules no alarm.
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void editShowsStoredNoteAndSaveUpdatesIt() {
        long id = note("Old text", 0, "#ff2b66b8", "Work");
        EditNotes activity = open(editing(id));
        assertEquals("Old text", text(root(activity), R.id.LETNotepad));
        assertEquals("Jan. 15, 2025", text(root(activity), R.id.TVTime));
        assertEquals("Wed", text(root(activity), R.id.TVWeekday));
        assertEquals("Edit note", text(root(activity), R.id.BTBack));
        // A stored colour shows as a colour filter on the tag button.
        assertNotNull(((ImageButton) activity.findViewById(R.id.BTColor)).getDrawable().getColorFilter());
        // A reminder of 0 keeps the inactive reminder icon.
        assertEquals(R.drawable.icon_reminder, iconRes(activity, R.id.BTReminder));

        type(activity, "New text");
        click(root(activity), "Save");
        // Saving an edit keeps creation time, colour and category and replaces title and text.
        assertEquals("[New text|New text|" + JAN_15_2025 + "|0|#ff2b66b8|Work]", rows().toString());
    }

    @Test
    public void deleteAsksThenDeletesRowAndAlarm() {
        long id = note("Doomed", 4102444800000L, "", "");
        // A nonzero reminder, so setAlarm with "create" schedules one alarm.
        new ReminderReceiver().setAlarm(app, String.valueOf(id), "create");
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());

        EditNotes activity = open(editing(id));
        click(root(activity), "Delete");
        assertEquals("This note will be deleted. Continue?", text(dialog(), R.id.TVMessage));
        // Cancel leaves the row in place and the activity open.
        click(dialog(), "Cancel");
        assertEquals(1, rows().size());
        assertFalse(activity.isFinishing());

        click(root(activity), "Delete");
        // OK deletes the row, cancels its alarm and closes the editor.
        click(dialog(), "OK");
        assertTrue(rows().isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(activity.isFinishing());

        // A note never saved is discarded without confirmation: no new dialog appears.
        EditNotes unsaved = open(new Intent(app, EditNotes.class));
        Dialog last = ShadowDialog.getLatestDialog();
        click(root(unsaved), "Delete");
        assertTrue(unsaved.isFinishing());
        assertEquals(last, ShadowDialog.getLatestDialog());

        // Stored with no colour (null), as a backup may hold it.
        long other = note("From widget", 0, null, "");
        // exec_delete makes the editor load the note and show the delete confirmation on open, and
        // a null colour does not stop it.
        EditNotes fromWidget = open(editing(other).putExtra("exec_delete", true));
        assertEquals("From widget", text(root(fromWidget), R.id.LETNotepad));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(dialog(), "OK");
        assertTrue(rows().isEmpty());
    }

    @Test
    public void tagPopupChoosesColourAndCategory() {
        long id = note("Tagged", 0, "#ffdf3434", "Home");
        EditNotes activity = open(editing(id));
        activity.findViewById(R.id.BTColor).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View content = popup.getContentView();
        LinearLayout colors = content.findViewById(R.id.LLColors);
        // The eight swatches sit in two rows of four; index i is in row i / 4 at column i % 4, so
        // swatch 6 is row 1, column 2.
        assertEquals(2, colors.getChildCount());
        ColorButton[] swatches = new ColorButton[8];
        for (int i = 0; i < 8; i++) {
            ViewGroup row = (ViewGroup) colors.getChildAt(i / 4);
            assertEquals(4, row.getChildCount());
            swatches[i] = (ColorButton) row.getChildAt(i % 4);
        }
        // The stored colour checks the matching swatch, index 1.
        assertTrue(swatches[1].isChecked());
        EditText category = content.findViewById(R.id.ETCategory);
        assertEquals("Home", category.getText().toString());

        // Swatch 0 clears the colour and removes the filter from the tag button.
        swatches[0].performClick();
        assertNull(((ImageButton) activity.findViewById(R.id.BTColor)).getDrawable().getColorFilter());
        swatches[6].performClick();
        // Picking swatch 6 leaves exactly one swatch checked.
        for (int i = 0; i < 8; i++) assertEquals(i == 6, swatches[i].isChecked());
        assertNotNull(((ImageButton) activity.findViewById(R.id.BTColor)).getDrawable().getColorFilter());

        // The category is stored trimmed, as "Errands", together with swatch 6's colour.
        category.setText("  Errands ");
        popup.dismiss();
        click(root(activity), "Save");
        assertEquals("[Tagged|Tagged|" + JAN_15_2025 + "|0|#ff00c66e|Errands]", rows().toString());

        EditNotes cleared = open(editing(id));
        // The Tag label opens the same popup as the colour button.
        click(root(cleared), "Tag");
        ViewGroup firstRow = (ViewGroup) ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.LLColors)).getChildAt(0);
        firstRow.getChildAt(0).performClick();
        click(root(cleared), "Save");
        // Choosing the first swatch stores the colour as empty text.
        assertEquals("", rows().get(0).split("\\|", -1)[4]);
    }

    private static void pick(int year, int month, int day, int hour, int minute) {
        ((DatePicker) dialog().findViewById(com.pelmerio.globallib.R.id.DatePicker)).updateDate(year, month, day);
        TimePicker time = dialog().findViewById(com.pelmerio.globallib.R.id.TimePicker);
        time.setHour(hour);
        time.setMinute(minute);
        click(dialog(), "OK");
    }

    @Test
    public void reminderIsSetEditedRemovedAndScheduledOnSave() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        EditNotes activity = open(new Intent(app, EditNotes.class));
        type(activity, "Call mum");
        activity.findViewById(R.id.BTReminder).performClick();
        assertEquals("Set reminder", text(dialog(), com.pelmerio.globallib.R.id.TVTitle));
        // Setting a first reminder offers no negative button.
        assertEquals(View.GONE, dialog().findViewById(com.pelmerio.globallib.R.id.BTNegative).getVisibility());
        pick(2030, 0, 2, 8, 15);
        // A chosen reminder switches the button to the active icon before anything is saved.
        assertEquals(R.drawable.icon_reminder_active, iconRes(activity, R.id.BTReminder));

        activity.findViewById(R.id.BTReminder).performClick();
        assertEquals("Edit reminder", text(dialog(), com.pelmerio.globallib.R.id.TVTitle));
        // Reopening shows "Edit reminder" with the picker at the chosen year, and Remove restores
        // the inactive icon.
        assertEquals(2030, ((DatePicker) dialog().findViewById(com.pelmerio.globallib.R.id.DatePicker)).getYear());
        click(dialog(), "Remove");
        assertEquals(R.drawable.icon_reminder, iconRes(activity, R.id.BTReminder));

        // The Reminder label opens the same dialog as the icon.
        click(root(activity), "Reminder");
        pick(2031, 5, 7, 18, 45);
        click(root(activity), "Save");
        long at = new GregorianCalendar(2031, 5, 7, 18, 45).getTimeInMillis();
        // After Save one alarm exists at the picked time, and its PendingIntent targets
        // ReminderReceiver.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(at, alarm.triggerAtTime);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ReminderReceiver.class.getName(), fired.getComponent().getClassName());
        // The row ends with the reminder time and then an empty colour and category.
        assertTrue(rows().get(0).endsWith("|" + at + "||"));

        // Id 1 is the note just saved, the first row in this test's database.
        EditNotes edit = open(editing(1));
        edit.findViewById(R.id.BTReminder).performClick();
        click(dialog(), "Remove");
        click(root(edit), "Save");
        // Removing the reminder and saving cancels the alarm.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void emailSendsTextWithAppNameAndDate() {
        EditNotes activity = open(editing(note("Line one\nLine two", 0, "", "")));
        click(root(activity), "Email");
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Line one\nLine two", send.getStringExtra(Intent.EXTRA_TEXT));
        // The subject joins the app name, weekday and date; the body is the note text unchanged.
        assertEquals("BF Notes Wed - Jan. 15, 2025", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void speechInputAppendsResultsAndHandlesErrors() {
        EditNotes noService = open(new Intent(app, EditNotes.class));
        // With no recognition service installed, Speak shows a message dialog, and the panel stays
        // hidden.
        click(root(noService), "Speak");
        assertEquals("No speech recognition service is available on this device.", text(dialog(), R.id.TVMessage));
        assertEquals(View.GONE, noService.findViewById(R.id.LLSpeechRecognizer).getVisibility());

        ComponentName service = new ComponentName("com.example.speech", "com.example.speech.Service");
        // Registering a service with the RecognitionService interface filter makes recognition
        // available for the next editor.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        EditNotes activity = open(new Intent(app, EditNotes.class));
        type(activity, "Start");
        click(root(activity), "Speak");
        View panel = activity.findViewById(R.id.LLSpeechRecognizer);
        TextView msg = activity.findViewById(R.id.TVSpeechMsg);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        Intent listening = recognizer.getLastRecognizerIntent();
        assertNotNull(listening);

        // Each trigger is followed by an idle so the listener's main-thread work runs before the
        // checks.
        recognizer.triggerOnReadyForSpeech(new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Speak now", msg.getText().toString());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(java.util.List.of("hello there")));
        recognizer.triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();
        // Results are appended on a new line after the existing text.
        assertEquals("Start\nhello there", text(root(activity), R.id.LETNotepad));
        // The first argument is read before the assignment, so this compares the old intent with
        // the new one and keeps the new one for the next check, showing that listening restarted.
        assertNotSame(listening, listening = recognizer.getLastRecognizerIntent());

        // No-match and timeout errors restart listening with the "Starting..." message in the
        // normal colour.
        for (int error : new int[]{SpeechRecognizer.ERROR_NO_MATCH, SpeechRecognizer.ERROR_SPEECH_TIMEOUT}) {
            recognizer.triggerOnError(error);
            shadowOf(Looper.getMainLooper()).idle();
            assertNotSame(listening, listening = recognizer.getLastRecognizerIntent());
            assertEquals("Starting...", msg.getText().toString());
            assertEquals(EditNotes.TEXT_COLOR_NORMAL, msg.getCurrentTextColor());
        }

        // A network error ends the session: the message takes the error colour, and the recognizer
        // is destroyed.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Connection error", msg.getText().toString());
        assertEquals(EditNotes.TEXT_COLOR_ERROR, msg.getCurrentTextColor());
        assertTrue(recognizer.isDestroyed());

        // Close hides the panel.
        click(root(activity), "Close");
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void backClosesWithoutSaving() {
        EditNotes activity = open(new Intent(app, EditNotes.class));
        type(activity, "Never kept");
        // Back finishes without writing the typed text.
        activity.findViewById(R.id.BTBack).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(rows().isEmpty());
    }
}
