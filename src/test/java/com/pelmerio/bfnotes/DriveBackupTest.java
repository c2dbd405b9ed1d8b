/*
 * Robolectric tests of exporting notes to a backup server object, importing from it and deleting
 * backups on it; the server's root URL reaches the app through a system property. Each test opens
 * the main activity and reaches export or import through the Menu dialog. It then answers the
 * sign-in activity with a result and waits on the main looper until a toast or dialog appears.
 * Toast checks count every toast shown in the test, so each awaitToast call passes the number
 * shown before it.
 */
package com.pelmerio.bfnotes;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.api.services.drive.DriveStandInServer;
import com.pelmerio.bfnotes.database.SQLiteHelper;

import org.junit.After;
import org.junit.Before;
import com.pelmerio.MainLooper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DriveBackupTest {
    private DriveStandInServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // A new server per test, with its root URL set before the activity is built; tearDown
        // stops it and clears the property so no test sees another's server.
        server = new DriveStandInServer(0);
        System.setProperty("bfnotes.drive.rootUrl", server.getRootUrl());
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("bfnotes.drive.rootUrl");
    }

    @Test
    public void exportUploadsAllNotesNewestFirst() throws Exception {
        addNote("Old", 1000, "Work");
        addNote("New", 2000, "Home");

        // Menu item 0 is export, item 1 is import.
        menu(0);
        signIn("user@example.com");
        // This is the first toast of the test, so zero were shown before it.
        awaitToast(0, R.string.anotacoes_exportadas_com_sucesso);

        List<DriveStandInServer.StoredFile> files = server.getFiles();
        assertEquals(1, files.size());
        // The upload goes under the appDataFolder parent, and its content lists New (datahora
        // 2000) before Old (1000), with every column per note.
        assertEquals(List.of("appDataFolder"), files.get(0).parents);
        assertEquals("[{\"titulo\":\"New\",\"datahora\":2000,\"datahora_lembrete\":0,\"color\":\"#FF0000\",\"anotacao\":\"New text\",\"categoria\":\"Home\"},"
                        + "{\"titulo\":\"Old\",\"datahora\":1000,\"datahora_lembrete\":0,\"color\":\"#FF0000\",\"anotacao\":\"Old text\",\"categoria\":\"Work\"}]",
                new String(files.get(0).content, StandardCharsets.UTF_8));
    }

    @Test
    public void exportFailures() throws Exception {
        // No notes: a toast and no sign-in screen.
        menu(0);
        awaitToast(0, R.string.nenhuma_anotacao);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A sign-in result without an account.
        addNote("Note", 1000, null);
        menu(0);
        // The result is RESULT_OK but carries no account name, which the app reports as a failed
        // login.
        signIn(null);
        awaitToast(1, R.string.nao_foi_possivel_fazer_login_no_google_drive);

        // The server is gone.
        server.stop();
        menu(0);
        signIn("user@example.com");
        // Index 2 because the two earlier failures each showed a toast.
        awaitToast(2, R.string.nao_foi_possivel_exportar_anotacoes);
        assertEquals(0, server.getFiles().size());
    }

    @Test
    public void importReplacesNotesWithTheChosenFile() throws Exception {
        // A local note with a nonzero reminder; setAllAlarms schedules it so the test can see the
        // import remove it.
        TestNotes.insert(activity, "Local", "Local text", 1000, 9_000_000_000_000L, "#FF0000", "Work");
        new ReminderReceiver().setAllAlarms(activity, ReminderReceiver.ACTION_CREATE);
        server.addFile("backup 1", "[]");
        // Note B has neither color nor categoria.
        server.addFile("backup 2", "[{\"titulo\":\"A\",\"datahora\":5,\"datahora_lembrete\":0,\"color\":\"#00FF00\",\"anotacao\":\"A text\",\"categoria\":\"Home\"},"
                + "{\"titulo\":\"B\",\"datahora\":6,\"datahora_lembrete\":7,\"anotacao\":\"B text\"}]");

        ListView rows = openImportList();
        assertEquals(2, rows.getCount());
        // Rows read "Date: " followed by the file name, in the order the files were added.
        assertEquals("Date: backup 1", rows.getItemAtPosition(0).toString());
        assertEquals("Date: backup 2", rows.getItemAtPosition(1).toString());

        // Arguments are the row view, position 1 and id 1, picking backup 2.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        answer(awaitDialog("replace all your notes with the 2 notes"), com.pelmerio.globallib.R.id.BTPositive);

        // Only imported notes remain: B's missing categoria is stored as empty text, and B gets
        // the lower id although it comes second in the file.
        assertEquals("B||6|7, A|Home|5|0", notes());
        assertEquals(2, ((ListView) activity.findViewById(R.id.LVNotes)).getAdapter().getCount());
        // The replaced note's alarm is gone and the imported reminder is scheduled.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        // The only alarm left fires at B's datahora_lembrete of 7.
        assertEquals(7, alarms.get(0).triggerAtTime);
    }

    @Test
    public void importKeepsNotesOnBadFileOrCancel() throws Exception {
        addNote("Local", 1000, "Work");

        // No files yet, so openImportList sees the toast first and returns null, which is ignored.
        openImportList();
        awaitToast(0, R.string.nenhum_arquivo_encontrado);

        server.addFile("empty", "[]");
        server.addFile("no text", "[{\"titulo\":\"A\",\"datahora\":5,\"datahora_lembrete\":0,\"color\":\"#00FF00\"}]");
        server.addFile("good", "[{\"titulo\":\"A\",\"datahora\":5,\"datahora_lembrete\":0,\"color\":\"#00FF00\",\"anotacao\":\"A text\"}]");
        // An empty file and a file lacking anotacao are confirmed and fail with a toast, while the
        // good file is cancelled with the negative button; each time the local note stays as it
        // was.
        String[] questions = {"with the 0 notes", "with the 1 notes", "with the 1 notes"};
        for (int i = 0; i < 3; i++) {
            ListView rows = openImportList();
            rows.performItemClick(rows.getChildAt(i), i, i);
            answer(awaitDialog(questions[i]), i < 2 ? com.pelmerio.globallib.R.id.BTPositive : com.pelmerio.globallib.R.id.BTNegative);
            // Toast counts start at 1 because of the earlier no-files toast.
            if (i < 2) awaitToast(1 + i, R.string.nao_foi_possivel_importar_arquivo);
            assertEquals("Local|Work|1000|0", notes());
        }
    }

    @Test
    public void deleteBackupRemovesTheFileOrToastsFailure() throws Exception {
        server.addFile("backup 1", "[]");
        String second = server.addFile("backup 2", "[]");

        ListView rows = openImportList();
        // Row 0 is backup 1, and its right icon leads to the delete confirmation.
        rows.getChildAt(0).findViewById(com.pelmerio.globallib.R.id.IVIconRight).performClick();
        answer(awaitDialog("This file will be deleted"), com.pelmerio.globallib.R.id.BTPositive);
        awaitToast(0, R.string.arquivo_excluido_com_sucesso);
        assertEquals(1, server.getFiles().size());
        assertEquals("backup 2", server.getFiles().get(0).name);

        // The file went away on the server while the list was open.
        rows = openImportList();
        server.removeFile(second);
        rows.getChildAt(0).findViewById(com.pelmerio.globallib.R.id.IVIconRight).performClick();
        answer(awaitDialog("This file will be deleted"), com.pelmerio.globallib.R.id.BTPositive);
        awaitToast(1, R.string.nao_foi_possivel_excluir_o_arquivo);
    }

    private void addNote(String title, long date, String category) {
        // Each note's text is its title plus " text", with no reminder and colour #FF0000,
        // matching the exported JSON above.
        TestNotes.insert(activity, title, title + " text", date, 0, "#FF0000", category);
    }

    /** Every note as "titulo|categoria|datahora|datahora_lembrete", by id. */
    private String notes() {
        SQLiteDatabase database = SQLiteHelper.getDatabase(activity);
        Cursor cursor = database.rawQuery("select titulo, categoria, datahora, datahora_lembrete from anotacoes order by anotacao_id", null);
        List<String> notes = new ArrayList<>();
        while (cursor.moveToNext()) {
            // A null column prints as "null", so an empty field in an expected string means empty
            // text was stored.
            notes.add(cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getLong(2) + "|" + cursor.getLong(3));
        }
        cursor.close();
        // Cursor and database are closed on each call, so notes() can run repeatedly.
        database.close();
        return String.join(", ", notes);
    }

    /** Clicks the Menu button, then the item at position of the menu dialog. */
    private void menu(int position) throws Exception {
        ArrayList<View> buttons = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(buttons, "Menu", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        // Waits until the dialog showing the selecione_acao string is up, then clicks its row.
        ListView items = listIn(awaitDialog(activity.getString(R.string.selecione_acao)));
        items.performItemClick(items.getChildAt(position), position, position);
        shadowOf(getMainLooper()).idle();
    }

    /** Answers the sign-in screen as the host would: with the account, or none. */
    private void signIn(String account) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Fails unless the last activity started was the sign-in intent.
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, started.getAction());
        Intent data = new Intent();
        if (account != null) data.putExtra(AccountManager.KEY_ACCOUNT_NAME, account);
        // Delivers RESULT_OK in both cases; only the account extra differs.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
        shadowOf(getMainLooper()).idle();
    }

    private ListView openImportList() throws Exception {
        // The toast count before the menu click lets the wait below tell a new toast from old
        // ones.
        int toasts = ShadowToast.shownToastCount();
        menu(1);
        signIn("user@example.com");
        // Stops on whichever comes first, a new toast or the file chooser; a toast means there is
        // no list, and null is returned.
        MainLooper.idleUntil(() -> ShadowToast.shownToastCount() > toasts || shows(activity.getString(R.string.selecione_arquivo)));
        return ShadowToast.shownToastCount() > toasts ? null : listIn(ShadowDialog.getLatestDialog());
    }

    private static ListView listIn(Dialog dialog) {
        // Breadth-first search: views is both queue and visited list, growing as children are
        // appended, and the first ListView found wins.
        List<View> views = new ArrayList<>(List.of(dialog.getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ListView) return (ListView) views.get(i);
            if (views.get(i) instanceof android.view.ViewGroup) {
                android.view.ViewGroup group = (android.view.ViewGroup) views.get(i);
                for (int j = 0; j < group.getChildCount(); j++) views.add(group.getChildAt(j));
            }
        }
        throw new AssertionError("no list in the dialog");
    }

    private static boolean shows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog counts, and only while it shows; the text may be part of a longer
        // label, as the questions passed in show.
        if (dialog == null || !dialog.isShowing()) return false;
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static Dialog awaitDialog(String text) throws Exception {
        MainLooper.idleUntil(() -> shows(text));
        return ShadowDialog.getLatestDialog();
    }

    private static void answer(Dialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void awaitToast(int shownBefore, int message) throws Exception {
        // Waits for more than shownBefore toasts, then requires exactly one new toast with the
        // expected text; a wrong shownBefore fails here.
        MainLooper.idleUntil(() -> ShadowToast.shownToastCount() > shownBefore);
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
        assertEquals(shownBefore + 1, ShadowToast.shownToastCount());
    }
}
