/*
 * Tests DateTimePicker in two ways: a configured instance with a listener, and attachView, which
 * ties a picker to a TextView. The first test checks that the tabs swap the date and time pickers
 * and that confirm merges both pickers into one millisecond value. It also checks which buttons
 * report remove and cancel. The second test checks that confirmed values are written in the device
 * date or time format and seed the next opening.
 */
package com.pelmerio.globallib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmerio.globallib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DateTimePickerTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void tabsSwitchPickersAndButtonsReachTheListener() {
        DateTimePicker picker = new DateTimePicker(activity);
        picker.setTitle("Reminder");
        // Month 2 is March, so the pickers open on year 2024 and hour 14.
        picker.setCurrentTime(new GregorianCalendar(2024, 2, 5, 14, 30).getTimeInMillis());
        // With the remove button shown, BTNegative reports remove and BTNeutral reports cancel, as
        // the final assertion records.
        picker.setShowRemoveButton(true);
        List<Object> calls = new ArrayList<>();
        picker.setDateTimePickerListener(new DateTimePicker.DateTimePickerListener() {
            public void onConfirm(long timeInMillis) { calls.add(timeInMillis); }
            public void onCancel() { calls.add("cancel"); }
            public void onRemove() { calls.add("remove"); }
        });
        picker.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        DatePicker date = dialog.findViewById(R.id.DatePicker);
        TimePicker time = dialog.findViewById(R.id.TimePicker);
        // The date page shows first and the time page is hidden.
        assertEquals(List.of(View.VISIBLE, View.GONE), List.of(date.getVisibility(), time.getVisibility()));
        assertEquals(List.of(2024, 14), List.of(date.getYear(), time.getCurrentHour()));
        // Tapping the TVTime tab swaps which picker is visible.
        dialog.findViewById(R.id.TVTime).performClick();
        assertEquals(List.of(View.GONE, View.VISIBLE), List.of(date.getVisibility(), time.getVisibility()));
        date.updateDate(2025, 0, 2);
        time.setCurrentHour(9);
        time.setCurrentMinute(15);
        // Confirm merges the date picker's day, though it is hidden, with the time picker's hour
        // and minute: 2025-01-02 09:15 local time.
        dialog.findViewById(R.id.BTPositive).performClick();
        assertFalse(dialog.isShowing());
        // The same picker is shown again; each show() opens a new latest dialog.
        picker.show();
        ShadowDialog.getLatestDialog().findViewById(R.id.BTNegative).performClick();
        picker.show();
        ShadowDialog.getLatestDialog().findViewById(R.id.BTNeutral).performClick();
        // The calls keep their order: the confirmed millis, then remove, then cancel.
        assertEquals(List.of(new GregorianCalendar(2025, 0, 2, 9, 15).getTimeInMillis(), "remove", "cancel"), calls);
    }

    @Test
    public void attachViewWritesTheConfirmedDateOrTimeAndReopensOnIt() {
        TextView dateView = new TextView(activity);
        // TYPE_DATE hides the tabs and the time picker; a click on the view opens the picker.
        DateTimePicker.attachView(dateView, "Day", DateTimePicker.TYPE_DATE);
        dateView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.LLTabs).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.TimePicker).getVisibility());
        ((DatePicker) dialog.findViewById(R.id.DatePicker)).updateDate(2024, 6, 20);
        dialog.findViewById(R.id.BTPositive).performClick();
        // Month 6 is July. The view receives the date in the device short date format.
        assertEquals(DateFormat.getDateFormat(activity).format(new GregorianCalendar(2024, 6, 20).getTime()),
                dateView.getText().toString());
        // Reopening starts on the date just confirmed.
        dateView.performClick();
        DatePicker reopened = ShadowDialog.getLatestDialog().findViewById(R.id.DatePicker);
        assertEquals(List.of(2024, 6, 20), List.of(reopened.getYear(), reopened.getMonth(), reopened.getDayOfMonth()));

        TextView timeView = new TextView(activity);
        // TYPE_TIME hides the date picker instead.
        DateTimePicker.attachView(timeView, "Hour", DateTimePicker.TYPE_TIME);
        timeView.performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.DatePicker).getVisibility());
        TimePicker time = dialog.findViewById(R.id.TimePicker);
        time.setCurrentHour(14);
        time.setCurrentMinute(5);
        dialog.findViewById(R.id.BTPositive).performClick();
        // The expected text shows only hour and minute, so the calendar day used to build it does
        // not change the string.
        assertEquals(DateFormat.getTimeFormat(activity).format(new GregorianCalendar(2024, 0, 1, 14, 5).getTime()),
                timeView.getText().toString());
        timeView.performClick();
        time = ShadowDialog.getLatestDialog().findViewById(R.id.TimePicker);
        // Reopening restores 14:05.
        assertEquals(List.of(14, 5), List.of(time.getCurrentHour(), time.getCurrentMinute()));
    }
}
