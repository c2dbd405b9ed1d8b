/*
 * Robolectric tests that drive MainActivity against notes written straight into the app database
 * through TestNotes.insert. They check the note list and its rows, the category bar, the keyword
 * search, the intents that open EditNotes, shared text and the About dialog reached from the menu.
 * Notes are written before the activity is built, or the activity is taken through pause, stop,
 * restart, start and resume so that it reads the list again. Filter results are awaited with
 * MainLooper.idleUntil on a condition such as a row count, not asserted right after the click or
 * the typing. Helpers find views by walking the view tree and matching text, not ids.
 */
package com.pelmerio.bfnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmerio.bfnotes.widget.FilledArrow;

import com.pelmerio.MainLooper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The Robolectric application context: tests insert notes through it and read started
     * activities from its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Uses the title as both title and body text and returns the new row id. Each test below that
     * passes reminder 0 expects a row with no bell.
     */
    private long note(String title, long datahora, long reminder, String color, String category) {
        return TestNotes.insert(app, title, title, datahora, reminder, color, category);
    }

    /**
     * Collects TextViews depth-first, starting with view itself, into the one shared out list.
     * Buttons are TextViews, so the "+" and "Menu" buttons are found too.
     */
    private static List<TextView> texts(View view, List<TextView> out) {
        if (view instanceof TextView) out.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /**
     * Returns the first view in tree order whose whole text equals text exactly. It throws
     * AssertionError instead of returning null, so a bare call already works as an assertion.
     */
    private static View byText(View root, String text) {
        for (TextView view : texts(root, new ArrayList<>())) {
            if (text.equals(view.getText().toString())) return view;
        }
        throw new AssertionError("no view with text " + text);
    }

    /**
     * Assumes row has a TextView with this id; a missing id ends in a NullPointerException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsNotesNewestFirstOrShowsEmptyText() {
        // setup() creates, starts and resumes the activity while the database is still empty.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.LVNotes);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.TVEmptyListView).getVisibility());
        assertEquals(0, list.getCount());

        // GregorianCalendar months start at 0, so this is 5 March 2024, 14:05, a Tuesday. The note
        // has a red colour string and a null category.
        note("Older", new GregorianCalendar(2024, 2, 5, 14, 5).getTimeInMillis(), 0, "#ffdf3434", null);
        // Month 0 is January: 15 January 2025, 09:30, a Wednesday. The reminder is the nonzero
        // value 2^41 ms, and both colour and category are empty.
        note("Newer", new GregorianCalendar(2025, 0, 15, 9, 30).getTimeInMillis(), 1L << 41, "", "");
        // The lifecycle round trip makes the activity load the list again so it picks up both
        // notes. Newer is then row 0 because rows are ordered by datahora, newest first.
        controller.pause().stop().restart().start().resume();

        assertEquals(View.GONE, activity.findViewById(R.id.TVEmptyListView).getVisibility());
        assertEquals(2, list.getCount());
        // A null convertView makes the adapter inflate a fresh row.
        View newer = list.getAdapter().getView(0, null, list);
        assertEquals("Newer", text(newer, R.id.TVTitle));
        assertEquals("15", text(newer, R.id.TVDay));
        assertEquals("Wed", text(newer, R.id.TVWeekday));
        assertEquals("January 2025", text(newer, R.id.TVMonthYear));
        assertEquals("09:30", text(newer, R.id.TVTime));
        assertEquals(View.VISIBLE, newer.findViewById(R.id.IVReminder).getVisibility());
        // The list hands rows back for reuse: a recycled row takes the new note's corner and bell.
        View older = list.getAdapter().getView(1, newer, list);
        assertEquals("Older", text(older, R.id.TVTitle));
        assertEquals("Tue", text(older, R.id.TVWeekday));
        assertEquals("March 2024", text(older, R.id.TVMonthYear));
        assertEquals("14:05", text(older, R.id.TVTime));
        assertEquals(0xffdf3434, ((FilledArrow) older.findViewById(R.id.FAColor)).getFillColor());
        assertEquals(View.GONE, older.findViewById(R.id.IVReminder).getVisibility());
        // Reusing the red row for Newer, whose colour is empty, resets the fill to 0 instead of
        // keeping the red.
        assertEquals(0, ((FilledArrow) list.getAdapter().getView(0, older, list).findViewById(R.id.FAColor)).getFillColor());
        // No note has a category: the bar stays empty.
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.LLCategoryBar)).getChildCount());
    }

    @Test
    public void searchFiltersTitlesAndResetsCategory() throws Exception {
        note("Shopping list", 1000, 0, "", "Home");
        note("Work plan", 2000, 0, "", "Work");
        note("Bike SHOP hours", 3000, 0, "", "");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.LVNotes);
        LinearLayout bar = activity.findViewById(R.id.LLCategoryBar);
        // Child 0 is All. Child 2 is a category button that holds one note, so the list drops to
        // one row before the search starts.
        bar.getChildAt(2).performClick();
        MainLooper.idleUntil(() -> list.getCount() == 1);

        ((EditText) activity.findViewById(R.id.ETKeyword)).setText("shop");
        MainLooper.idleUntil(() -> list.getCount() == 2);
        // Rows are Maps keyed by column name. The note with datahora 3000 comes before the one
        // with 1000.
        assertEquals("Bike SHOP hours", ((java.util.Map<?, ?>) list.getItemAtPosition(0)).get("titulo"));
        assertEquals("Shopping list", ((java.util.Map<?, ?>) list.getItemAtPosition(1)).get("titulo"));
        assertTrue(bar.getChildAt(0).isSelected());
        assertFalse(bar.getChildAt(2).isSelected());
    }

    @Test
    public void categoryBarCountsFiltersAndKeepsChoiceOnReload() throws Exception {
        // The categories differ by suffix and by case, and note d has a null category, which tests
        // exact matching and counting.
        note("a", 1000, 0, "", "Home");
        note("b", 2000, 0, "", "Work");
        note("c", 3000, 0, "", "Work");
        note("d", 4000, 0, "", null);
        note("e", 5000, 0, "", "Homework");
        note("f", 6000, 0, "", "work");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.LVNotes);
        LinearLayout bar = activity.findViewById(R.id.LLCategoryBar);
        // All plus one button for each distinct non-null category. "Home", "Homework", "Work" and
        // "work" are four different names, so there are 5 buttons, and All counts all 6 notes,
        // including d.
        assertEquals(5, bar.getChildCount());
        // Each label is the name followed by its note count in parentheses.
        assertEquals("All (6)", ((TextView) bar.getChildAt(0)).getText().toString());
        assertEquals("Home (1)", ((TextView) bar.getChildAt(1)).getText().toString());
        assertEquals("Work (2)", ((TextView) bar.getChildAt(3)).getText().toString());
        assertTrue(bar.getChildAt(0).isSelected());

        // A button lists exactly the notes it counts: not "Homework" under "Home", nor "work" under "Work".
        bar.getChildAt(1).performClick();
        // Home lists only note a, not e (Homework).
        MainLooper.idleUntil(() -> list.getCount() == 1);
        bar.getChildAt(3).performClick();
        // The wait also needs the Work button to be selected, so the selection change and the list
        // reload are both finished before the next checks.
        MainLooper.idleUntil(() -> list.getCount() == 2 && bar.getChildAt(3).isSelected());
        // Of the two exact "Work" notes, c (3000) is newer than b (2000).
        assertEquals("c", ((java.util.Map<?, ?>) list.getItemAtPosition(0)).get("titulo"));
        assertFalse(bar.getChildAt(0).isSelected());

        // After the reload the Work choice stays selected instead of going back to All.
        controller.pause().stop().restart().start().resume();
        MainLooper.idleUntil(() -> list.getCount() == 2);
        assertTrue(bar.getChildAt(3).isSelected());
        // Row maps also carry the "categoria" column.
        assertEquals("Work", ((java.util.Map<?, ?>) list.getItemAtPosition(1)).get("categoria"));

        bar.getChildAt(0).performClick();
        // All lists every note again, including the one with a null category.
        MainLooper.idleUntil(() -> list.getCount() == 6);
    }

    @Test
    public void addButtonAndRowTapOpenEditor() {
        long id = note("Stored", 1000, 0, "", "");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The "+" button starts EditNotes with no extras, which the editor receives as a new note.
        byText(activity.getWindow().getDecorView(), "+").performClick();
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(EditNotes.class.getName(), add.getComponent().getClassName());
        assertNull(add.getExtras());

        ListView list = activity.findViewById(R.id.LVNotes);
        // Clicks row 0 with 0 as the id argument; the extra is then checked against the id that
        // insert returned, which is sent as a String.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(EditNotes.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("editing_mode", false));
        assertEquals(String.valueOf(id), open.getStringExtra("anotacao_id"));
    }

    @Test
    public void sharedTextOpensEditorWithIt() {
        // Builds the plain-text ACTION_SEND intent that a share from another app delivers.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Shared words");
        // setup() alone forwards the text to EditNotes; nothing needs to be clicked.
        Robolectric.buildActivity(MainActivity.class, send).setup();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EditNotes.class.getName(), started.getComponent().getClassName());
        assertEquals("Shared words", started.getStringExtra("content"));

        // Starts the editor with the captured intent to check that the shared text reaches its
        // text field.
        EditNotes editor = Robolectric.buildActivity(EditNotes.class, started).setup().get();
        assertEquals("Shared words", ((TextView) editor.findViewById(R.id.LETNotepad)).getText().toString());
    }

    @Test
    public void menuAboutShowsNameVersionDeveloperAndSite() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        byText(activity.getWindow().getDecorView(), "Menu").performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = findList(menu.getWindow().getDecorView());
        // Position 2 of the menu list is the About entry.
        items.performItemClick(items.getAdapter().getView(2, null, items), 2, 2);
        // Running the main looper lets the menu close and the About dialog open before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertFalse(menu.isShowing());
        View root = about.getWindow().getDecorView();
        // byText throws when a text is missing, so each of these calls is an assertion.
        byText(root, "BF Notes");
        byText(root, "Version 1.0");
        byText(root, "Developed by");
        byText(root, "Pelmerio");
        byText(root, "http://www.pelmerio.com");
    }

    /**
     * Depth-first search that returns the first ListView, or null if none is found. In the menu
     * test a null result would fail at getAdapter.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
