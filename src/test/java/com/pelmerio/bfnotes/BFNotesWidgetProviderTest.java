/*
 * Robolectric tests that drive the home-screen widget through the shadow widget manager: notes are
 * inserted directly, the widget is placed, and assertions read its TextViews after each simulated
 * click. Clicks on the add, text and delete views start the editor activity. The tests build that
 * activity from the started intent, operate it, and then check the widget again. Each click idles
 * the main looper so broadcasts and updates are handled before the next assertion.
 */
package com.pelmerio.bfnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class BFNotesWidgetProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * Set by place; every helper reads views of this widget, so place must run first.
     */
    private int widgetId;

    private void insert(String text, long datahora) {
        // Title and text are both the given string, with no reminder, a white colour and an empty
        // category.
        TestNotes.insert(app, text, text, datahora, 0, "#FFFFFF", "");
    }

    /** Places the widget as the home screen does: the first instance enables the provider, then it is updated. */
    private void place() {
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(new ComponentName(app, BFNotesWidgetProvider.class)));
        // Idling delivers the enabled broadcast before the widget instance is created.
        shadowOf(Looper.getMainLooper()).idle();
        widgetId = widgets.createWidget(BFNotesWidgetProvider.class, R.layout.appwidget);
    }

    private String text(int id) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(id)).getText().toString();
    }

    private void click(int id) {
        widgets.getViewFor(widgetId).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditNotes openStarted() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EditNotes.class.getName(), started.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so its views exist.
        return Robolectric.buildActivity(EditNotes.class, started).setup().get();
    }

    private void clickEditorButton(EditNotes editor, String label) {
        ArrayList<View> found = new ArrayList<>();
        // Finds views by their displayed text and clicks the first match.
        editor.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsNewestNotePagesAndStartsEditor() {
        // GregorianCalendar months are zero-based, so 0, 1 and 2 are January to March; the
        // assertions expect the newest note as "Mar. 05, 2024" on a "Tue".
        insert("oldest", new GregorianCalendar(2024, 0, 1, 12, 0).getTimeInMillis());
        insert("middle", new GregorianCalendar(2024, 1, 2, 12, 0).getTimeInMillis());
        insert("newest", new GregorianCalendar(2024, 2, 5, 12, 0).getTimeInMillis());
        place();
        assertEquals("newest", text(R.id.TVTextPanel));
        assertEquals("Mar. 05, 2024", text(R.id.TVTime));
        assertEquals("Tue", text(R.id.TVWeekday));
        // Page info reads position/total, with the newest note on page 1.
        assertEquals("1/3", text(R.id.TVPageInfo));
        // At its declared minimum size, 250x110 dp, the date keeps one line and the text and bottom row show.
        View widget = widgets.getViewFor(widgetId);
        float dp = app.getResources().getDisplayMetrics().density;
        // Lays the widget out at exactly 250x110 dp converted with the display density; at density
        // 2 that is 500x220 px.
        widget.measure(View.MeasureSpec.makeMeasureSpec((int) (250 * dp), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int) (110 * dp), View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, (int) (250 * dp), (int) (110 * dp));
        assertEquals(1, ((TextView) widget.findViewById(R.id.TVTime)).getLineCount());
        TextView panel = widget.findViewById(R.id.TVTextPanel);
        assertTrue(panel.getHeight() >= panel.getLineHeight());
        assertTrue(((View) widget.findViewById(R.id.BTArrowRight).getParent()).getBottom() <= widget.getHeight());

        // Left on the first page stays on page 1.
        click(R.id.BTArrowLeft);
        assertEquals("1/3", text(R.id.TVPageInfo));
        click(R.id.BTArrowRight);
        assertEquals("middle", text(R.id.TVTextPanel));
        assertEquals("2/3", text(R.id.TVPageInfo));
        // From page 2 the first click reaches page 3, and the second leaves it there, since the
        // assertion still reads 3/3.
        click(R.id.BTArrowRight);
        click(R.id.BTArrowRight);
        assertEquals("oldest", text(R.id.TVTextPanel));
        assertEquals("3/3", text(R.id.TVPageInfo));
        click(R.id.BTArrowLeft);
        assertEquals("middle", text(R.id.TVTextPanel));

        click(R.id.BTAdd);
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(EditNotes.class.getName(), add.getComponent().getClassName());
        // The add button opens the editor with editing_mode false, for a new note.
        assertFalse(add.getBooleanExtra("editing_mode", true));

        // A tap on the text edits the shown note; saving sends the widget back to the newest note.
        click(R.id.TVTextPanel);
        EditNotes editor = openStarted();
        // The shown note, middle, was inserted second, and its id arrives as the string 2.
        assertEquals("2", editor.getIntent().getStringExtra("anotacao_id"));
        assertEquals("middle", ((TextView) editor.findViewById(R.id.LETNotepad)).getText().toString());
        clickEditorButton(editor, "Save");
        assertEquals("newest", text(R.id.TVTextPanel));
        assertEquals("1/3", text(R.id.TVPageInfo));
    }

    @Test
    public void deleteAsksInEditorAndEmptyWidgetSaysNoNotes() {
        insert("only", new GregorianCalendar(2024, 2, 5, 12, 0).getTimeInMillis());
        place();
        click(R.id.BTDelete);
        EditNotes editor = openStarted();
        // The delete button opens the editor with exec_delete set, and its confirmation dialog is
        // already showing; the positive button deletes the only note.
        assertTrue(editor.getIntent().getBooleanExtra("exec_delete", false));
        ShadowDialog.getLatestDialog().findViewById(R.id.BTPositive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("No notes", text(R.id.TVTextPanel));
        assertEquals("0/0", text(R.id.TVPageInfo));
        assertEquals("", text(R.id.TVTime));
        assertEquals("", text(R.id.TVWeekday));
        // Arrows change nothing on an empty widget.
        click(R.id.BTArrowRight);
        assertEquals("0/0", text(R.id.TVPageInfo));
        // Cleared so the null check below sees only activities started by the next two clicks.
        shadowOf(app).clearNextStartedActivities();
        click(R.id.TVTextPanel);
        click(R.id.BTDelete);
        // Neither click starts an activity, and the latest toast reads "No note selected".
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("No note selected", ShadowToast.getTextOfLatestToast());
    }
}
