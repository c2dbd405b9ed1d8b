/*
 * Drives CalendarPicker through Robolectric. Each test builds a picker on a live activity and
 * opens it with show(). It then reads the shown dialog's header text and the GridView adapter's
 * items to check the layout and the navigation. The helpers all read the dialog that open()
 * stores, so open() must run before click(), grid(), header(), item(), cell() or cellView(). The
 * first test checks the 42-cell month grid with its neighbouring days, events and today. The
 * second climbs from days to months to year pages through the header, pages with the right arrow,
 * and picks back down to a day that reaches the listener.
 */
package com.pelmerio.globallib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.format.DateFormat;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmerio.globallib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarPickerTest {
    /**
     * setup() takes the activity through create, start, resume and visible, so dialogs shown from
     * it can open.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * Set by open(); every helper reads views through this dialog.
     */
    private Dialog dialog;

    @Test
    public void monthViewLaysOut42CellsWithNeighboursTodayAndEvents() {
        CalendarPicker picker = new CalendarPicker(activity);
        // February 2024 starts on a Thursday: 4 cells of January, 29 days, 9 cells of March.
        picker.setTime(new GregorianCalendar(2024, 1, 10).getTime());
        // Events are year-month-day strings. 2024-02-14 lands on cell 4 + 13 = 17, and cell 18
        // (the 15th) is the plain cell used for comparison.
        picker.setEvents(new ArrayList<>(List.of("2024-02-14")));
        open(picker);
        assertEquals("2024 February", header());
        assertEquals(42, grid().getCount());
        // Thursday is DAY_OF_WEEK 5, so 5 - 1 = 4 leading cells hold January 28-31 in cells 0-3.
        // Then 4 + 29 = 33 puts March 1 at cell 33 and March 9 at cell 41.
        assertEquals("28 PREVIOUS_MONTH_DAY", cell(0));
        assertEquals("1 MONTH_DAY", cell(4));
        assertEquals("1 NEXT_MONTH_DAY", cell(33));
        assertEquals("9 NEXT_MONTH_DAY", cell(41));
        assertEquals("true", item(17).get("is_event_date"));
        assertEquals("false", item(18).get("is_event_date"));
        // Only the event cell gets a background drawable; the plain cell's background stays null.
        assertTrue(cellView(17).getBackground() != null);
        assertEquals(null, cellView(18).getBackground());

        // A month starting on Sunday gets a whole leading week (September 2024).
        picker.setTime(new GregorianCalendar(2024, 8, 3).getTime());
        // render() runs after setTime so the grid of the dialog already open is rebuilt for the
        // new month before it is read.
        picker.render();
        // September 1 is DAY_OF_WEEK 1, which gives 0 leading cells; that is raised to 7, so
        // August 25-31 fill cells 0-6.
        assertEquals("25 PREVIOUS_MONTH_DAY", cell(0));
        assertEquals("1 MONTH_DAY", cell(7));

        Calendar today = Calendar.getInstance();
        picker.setTime(today.getTime());
        picker.render();
        Calendar first = (Calendar) today.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Mirrors the picker's leading-cell rule for the current month: day of week minus 1, with
        // 0 turned into a whole week of 7.
        int leading = first.get(Calendar.DAY_OF_WEEK) - 1;
        leading = leading == 0 ? 7 : leading;
        int position = leading + today.get(Calendar.DAY_OF_MONTH) - 1;
        // Today's cell is typed TODAY instead of MONTH_DAY, and its text colour is 0xFFFFFFFF.
        assertEquals(today.get(Calendar.DAY_OF_MONTH) + " TODAY", cell(position));
        assertEquals(0xFFFFFFFF, cellView(position).getCurrentTextColor());
    }

    @Test
    public void pagingAndHeaderClimbAndPickingDescend() {
        CalendarPicker picker = new CalendarPicker(activity);
        picker.setTime(new GregorianCalendar(2024, 0, 31).getTime());
        // These events mark the May 2024 month cell and the 2031 year cell that are checked later.
        picker.setEvents(new ArrayList<>(List.of("2024-05-01", "2031-07-04")));
        List<String> picked = new ArrayList<>();
        // A one-element array lets the lambda read a flag the test flips later. The listener's
        // return value decides whether the dialog closes.
        boolean[] close = {false};
        picker.setOnDateSelectedListener((year, month, day, date) -> {
            // The month is zero-based, so July arrives as 6.
            picked.add(year + "/" + month + "/" + day + " " + date);
            return close[0];
        });
        open(picker);
        click(R.id.LLHeader);
        // A header tap climbs from days to months; the month grid has one cell per month of the
        // shown year.
        assertEquals(CalendarPicker.DT_MONTHS, picker.getDisplayType());
        assertEquals(12, grid().getCount());
        assertEquals("2024", header());
        assertEquals("Feb MONTH", cell(1));
        // May (index 4) is flagged because an event falls on 2024-05-01.
        assertEquals("true", item(4).get("is_event_date"));
        // Picking February from January 31 must show February.
        grid().performItemClick(null, 1, 0);
        assertEquals("2024 February", header());
        // In day view the right arrow moves one month; after the next header tap it moves one
        // year.
        click(R.id.IVIconRight);
        assertEquals("2024 March", header());
        click(R.id.LLHeader);
        click(R.id.IVIconRight);
        assertEquals("2025", header());
        click(R.id.LLHeader);
        // A year page holds 12 cells: the year before the decade, its ten years and the year
        // after. So 2025 shows 2019-2030, and the next page, 2029-2040, overlaps it by two.
        assertEquals("2019-2030", header());
        click(R.id.IVIconRight);
        assertEquals("2029-2040", header());
        // Cell 2 of 2029-2040 is 2031, flagged by the 2031-07-04 event; 2032 at cell 3 is not.
        assertEquals("2031 YEAR", cell(2));
        assertEquals("true", item(2).get("is_event_date"));
        assertEquals("false", item(3).get("is_event_date"));
        // Picking a year descends to that year's months, and picking month index 6 then opens
        // July.
        grid().performItemClick(null, 2, 0);
        assertEquals("2031", header());
        grid().performItemClick(null, 6, 0);
        assertEquals("2031 July", header());

        // July 2031 starts on a Tuesday: cell 0 is June 29 and is ignored.
        grid().performItemClick(null, 0, 0);
        assertTrue(picked.isEmpty());
        // Cell 5 is July 4 (2 leading cells + 4 - 1). The listener returns false, so the dialog
        // stays open.
        grid().performItemClick(null, 5, 0);
        assertTrue(dialog.isShowing());
        close[0] = true;
        // Cell 6 is July 5. With the flag now true, the listener's return closes the dialog, and
        // its second record holds the date in the device date format.
        grid().performItemClick(null, 6, 0);
        String formatted = DateFormat.getDateFormat(activity).format(new GregorianCalendar(2031, 6, 5).getTime());
        assertEquals("2031/6/5 " + formatted, picked.get(1));
        assertFalse(dialog.isShowing());
    }

    private void open(CalendarPicker picker) {
        // Shows the picker and keeps the latest dialog Robolectric saw, which is the one this call
        // opened.
        picker.show();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    private void click(int id) {
        // Searches inside LLContent only, so a view with the same id elsewhere in the dialog is
        // never the one clicked.
        dialog.findViewById(R.id.LLContent).findViewById(id).performClick();
    }

    private GridView grid() {
        return dialog.findViewById(R.id.GridView);
    }

    private String header() {
        TextView small = dialog.findViewById(R.id.TVSmallTitle), large = dialog.findViewById(R.id.TVLargeTitle);
        // Joins the small and large titles with a space when the small title is visible, else
        // returns the large title alone, e.g. "2024 February" or "2024".
        return (small.getVisibility() == TextView.VISIBLE ? small.getText() + " " : "") + large.getText();
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, String> item(int position) {
        // Adapter items are String maps with keys such as text, type and is_event_date; the cast
        // is unchecked.
        return (HashMap<String, String>) grid().getAdapter().getItem(position);
    }

    private TextView cellView(int position) {
        // Binds a fresh cell with no view to reuse, so the returned TextView reflects the item's
        // current state.
        return grid().getAdapter().getView(position, null, grid()).findViewById(R.id.TVMonthDay);
    }

    private String cell(int position) {
        // Formats a cell as its text and type, e.g. "28 PREVIOUS_MONTH_DAY".
        return item(position).get("text") + " " + item(position).get("type");
    }
}
