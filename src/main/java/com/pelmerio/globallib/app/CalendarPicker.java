package com.pelmerio.globallib.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelmerio.globallib.R;
import com.pelmerio.globallib.util.StringUtils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Date picker with three levels: days of a month, months of a year, and years. Tapping the header
 * moves up a level. Tapping a grid cell moves down a level, or picks a day at the lowest level.
 */
public class CalendarPicker {

    public final static int DT_MONTH_DAYS = 1;
    public final static int DT_MONTHS = 2;
    public final static int DT_YEARS = 3;

    /**
     * One Calendar holds both the displayed period and the selected date. Navigation and taps
     * change it in place.
     */
    private final Calendar calendar;
    private final Context context;
    private final DateFormatSymbols dfs = new DateFormatSymbols();
    private int displayType = DT_MONTH_DAYS;
    private View container;
    private GridViewAdapter adapter;
    private final ViewHolder viewHolder = new ViewHolder();
    private OnDateSelectedListener onDateSelectedListener;
    private ContentDialog dialog;
    /**
     * Dates in yyyy-MM-dd form. Days are matched exactly; months and years are matched by string
     * prefix.
     */
    private ArrayList<String> events = new ArrayList<>();

    /**
     * CalendarPicker constructor.
     *
     * @param context The context.
     */
    public CalendarPicker(Context context) {
        this.context = context;
        this.calendar = Calendar.getInstance();

        construct();
    }

    /**
     * Returns the events.
     *
     * @return The events.
     */
    public ArrayList<String> getEvents() {
        return events;
    }

    /**
     * Sets the events.
     *
     * @param value The event dates, formatted as yyyy-MM-dd.
     */
    public void setEvents(ArrayList<String> value) {
        // Keeps the caller's list itself, so later changes to it appear on the next render.
        events = value;
    }

    /**
     * Navigates to the left on the calendar.
     */
    public void gotoLeft() {
        switch (displayType) {
            // Calendar.add clamps the day to the target month's length, so leaving a March 31
            // lands on February 28 or 29.
            case DT_MONTH_DAYS -> calendar.add(Calendar.MONTH, -1);
            case DT_MONTHS -> calendar.add(Calendar.YEAR, -1);
            // The year view pages by whole decades.
            case DT_YEARS -> calendar.add(Calendar.YEAR, -10);
        }
        // gridView is assigned in construct(), which the constructor runs, so it is set before any
        // navigation.
        viewHolder.gridView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.calendar_picker_fade_in_out));
        render();
    }

    /**
     * Navigates to the right on the calendar.
     */
    public void gotoRight() {
        switch (displayType) {
            case DT_MONTH_DAYS -> calendar.add(Calendar.MONTH, 1);
            case DT_MONTHS -> calendar.add(Calendar.YEAR, 1);
            case DT_YEARS -> calendar.add(Calendar.YEAR, 10);
        }
        viewHolder.gridView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.calendar_picker_fade_in_out));
        render();
    }

    /**
     * Returns the event listener of the date selection.
     *
     * @return The event listener.
     */
    public OnDateSelectedListener getOnDateSelectedListener() {
        return onDateSelectedListener;
    }

    /**
     * Sets the listener for the event of date selection.
     *
     * @param value The event listener.
     */
    public void setOnDateSelectedListener(OnDateSelectedListener value) {
        onDateSelectedListener = value;
    }

    /**
     * Returns the date formatted according to the device settings.
     *
     * @return The formatted date.
     */
    public String getFormattedDate() {
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Returns the currently selected date.
     *
     * @return The date.
     */
    @SuppressLint("SimpleDateFormat")
    public String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    /**
     * Sets the selected date.
     *
     * @param value The date.
     */
    public void setTime(Date value) {
        calendar.setTime(value);
    }

    /**
     * Returns the currently selected date.
     *
     * @return The date.
     */
    public Date getTime() {
        return calendar.getTime();
    }

    /**
     * Returns the calendar defined for the CalendarPicker.
     *
     * @return The calendar.
     */
    public Calendar getCalendar() {
        return calendar;
    }

    /**
     * Method for constructing the calendar component.
     */
    private void construct() {
        container = LayoutInflater.from(context).inflate(R.layout.calendar_picker, null);
        // getShortWeekdays is indexed by Calendar.SUNDAY (1) through SATURDAY (7), with index 0
        // unused. Headers therefore run Sunday first, matching the DAY_OF_WEEK offset used in
        // render().
        String[] weekdays = dfs.getShortWeekdays();

        viewHolder.llWeekdays = container.findViewById(R.id.LLWeekdays);
        viewHolder.llWeekdays.removeAllViews();

        for (int i = 1; i < weekdays.length; i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.calendar_picker_grid_item, null);
            TextView weekday = view.findViewById(R.id.TVWeekday);
            weekday.setVisibility(View.VISIBLE);
            weekday.setText(weekdays[i].toUpperCase());
            // Width 0 with weight 1 gives the seven headers equal widths, lining them up with the
            // 7 grid columns.
            viewHolder.llWeekdays.addView(view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }

        container.findViewById(R.id.IVIconLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLeft();
            }
        });

        container.findViewById(R.id.IVIconRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoRight();
            }
        });

        adapter = new GridViewAdapter();
        viewHolder.gridView = container.findViewById(R.id.GridView);
        // The swipe listener returns false from onTouch, so item clicks still reach the grid.
        viewHolder.gridView.setOnTouchListener(new OnSwipeTouchListener());
        viewHolder.gridView.setAdapter(adapter);
        viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every item is a HashMap<String, String> built in render(), with "value" holding
                // an integer.
                HashMap<String, String> item = (HashMap<String, String>) adapter.getItem(position);
                int value = Integer.parseInt(item.get("value"));

                switch (displayType) {
                    case DT_MONTH_DAYS -> {
                        String type = item.get("type");
                        // Grey cells from neighbouring months are ignored and do not change the
                        // month.
                        if (type.equals("PREVIOUS_MONTH_DAY") || type.equals("NEXT_MONTH_DAY")) {
                            return;
                        }
                        // Without a listener a day tap does nothing, and the calendar's day is
                        // left unchanged.
                        if (onDateSelectedListener != null) {
                            // The day is set before formatting so the listener gets the tapped
                            // date. The month it receives is 0-based (January is 0).
                            calendar.set(Calendar.DAY_OF_MONTH, value);

                            java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
                            String date = dateFormat.format(calendar.getTime());

                            // The dialog closes only when the listener returns true and the picker
                            // was opened through show().
                            if (onDateSelectedListener.onDateSelected(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), date)) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        }
                    }
                    case DT_MONTHS -> {
                        // add, unlike set, clamps the day, so January 31 goes to February 29
                        // and not to March.
                        calendar.add(Calendar.MONTH, value - calendar.get(Calendar.MONTH));
                        setDisplayType(DT_MONTH_DAYS);
                    }
                    case DT_YEARS -> {
                        calendar.set(Calendar.YEAR, value);
                        setDisplayType(DT_MONTHS);
                    }
                }
            }
        });

        // Tapping the header climbs one level. In the years view it does nothing.
        container.findViewById(R.id.LLHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (displayType == DT_MONTH_DAYS) {
                    setDisplayType(DT_MONTHS);
                } else if (displayType == DT_MONTHS) {
                    setDisplayType(DT_YEARS);
                }
            }
        });

        viewHolder.tvSmallTitle = container.findViewById(R.id.TVSmallTitle);
        viewHolder.tvLargeTitle = container.findViewById(R.id.TVLargeTitle);
    }

    /**
     * Returns the type of display being used.
     *
     * @return The type of display.
     */
    public int getDisplayType() {
        return displayType;
    }

    /**
     * Sets the type of display to be used.
     *
     * @param value The type of display.
     */
    public void setDisplayType(int value) {
        displayType = value;
        viewHolder.gridView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.calendar_picker_fade_in_out));
        render();
    }

    /**
     * Method for rendering (refreshing) the CalendarPicker interface.
     */
    public View render() {
        String[] months = dfs.getMonths();
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        viewHolder.llWeekdays.setVisibility(View.GONE);
        viewHolder.tvSmallTitle.setVisibility(View.GONE);
        viewHolder.tvLargeTitle.setVisibility(View.GONE);

        switch (displayType) {
            case DT_MONTH_DAYS -> {
                // 6 rows of 7 cells give 42 slots. The largest case, 7 leading cells plus 31 days,
                // uses 38.
                viewHolder.gridView.setNumColumns(7);
                viewHolder.llWeekdays.setVisibility(View.VISIBLE);
                viewHolder.tvSmallTitle.setVisibility(View.VISIBLE);
                viewHolder.tvLargeTitle.setVisibility(View.VISIBLE);
                viewHolder.tvSmallTitle.setText(String.valueOf(year));
                viewHolder.tvLargeTitle.setText(StringUtils.ucFirst(months[month]));

                // Copies the calendar so the selected date is untouched. Day 1 is set before
                // stepping back a month, so the step cannot be clamped or skip a month.
                Calendar prev = Calendar.getInstance();
                prev.setTime(calendar.getTime());
                prev.set(Calendar.DAY_OF_MONTH, 1);
                prev.add(Calendar.MONTH, -1);

                int prevMonthMaxDay = prev.getActualMaximum(Calendar.DAY_OF_MONTH);
                prev.set(Calendar.DAY_OF_MONTH, prevMonthMaxDay);

                int i = 0;
                int nextDay = 1;
                int day = 1;
                // Weekday of the previous month's last day: number of leading cells from that month
                int firstMonthDay = prev.get(Calendar.DAY_OF_WEEK);
                int lastMonthDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                Calendar today = Calendar.getInstance();
                int todayDay = today.get(Calendar.DAY_OF_MONTH);
                // Today is highlighted only while its own month and year are on display.
                boolean isNowMonthYear = today.get(Calendar.MONTH) == month && today.get(Calendar.YEAR) == year;

                while (i < (7 * 6)) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("is_event_date", "false");

                    String type;
                    int cellDay;
                    // Cells before the offset come from the previous month. The month's days
                    // follow, and the remaining cells count up from 1 in the next month.
                    if (i >= firstMonthDay && day <= lastMonthDay) {
                        cellDay = day;
                        day++;
                        type = (isNowMonthYear && cellDay == todayDay) ? "TODAY" : "MONTH_DAY";

                        // The today cell never gets the event flag; the adapter gives it its own
                        // background instead.
                        if (!type.equals("TODAY")) {
                            // Built with Locale.US so the digits are ASCII and match the
                            // yyyy-MM-dd event strings. 1 is added because Calendar.MONTH is
                            // 0-based.
                            String date = year + "-" + String.format(Locale.US, "%02d", month + 1) + "-" + String.format(Locale.US, "%02d", cellDay);
                            if (events.contains(date)) {
                                map.put("is_event_date", "true");
                            }
                        }

                    } else if (i < firstMonthDay) {
                        type = "PREVIOUS_MONTH_DAY";
                        // With a 30-day previous month and an offset of 3, cells 0 to 2 show 28,
                        // 29 and 30.
                        cellDay = (prevMonthMaxDay - firstMonthDay + 1) + i;
                    } else {
                        type = "NEXT_MONTH_DAY";
                        cellDay = nextDay;
                        nextDay++;
                    }

                    map.put("text", String.valueOf(cellDay));
                    map.put("value", String.valueOf(cellDay));
                    map.put("type", type);
                    data.add(map);

                    i++;
                }
            }
            case DT_MONTHS -> {
                viewHolder.gridView.setNumColumns(4);
                viewHolder.tvLargeTitle.setVisibility(View.VISIBLE);
                viewHolder.tvLargeTitle.setText(String.valueOf(year));

                // getMonths() has a 13th, empty entry (for 13-month calendars), so only 12 are shown.
                for (int j = 0; j < 12; j++) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("text", months[j].substring(0, 3));
                    map.put("value", String.valueOf(j));
                    map.put("type", "MONTH");

                    String date = year + "-" + String.format(Locale.US, "%02d", (j + 1)) + "-";
                    // ArrayList.contains calls equals on the argument with each element, so this
                    // tests whether any event starts with "yyyy-MM-".
                    map.put("is_event_date", this.events.contains(new Object() {
                        @Override
                        public boolean equals(@NonNull Object obj) {
                            return obj.toString().startsWith(date);
                        }
                    }) ? "true" : "false");

                    data.add(map);
                }
            }
            case DT_YEARS -> {
                viewHolder.gridView.setNumColumns(4);
                viewHolder.tvLargeTitle.setVisibility(View.VISIBLE);

                // For year 2024, rest is 4, so the grid runs 2019 to 2030: 12 years, or 3 rows of
                // 4.
                int rest = year % 10;
                int firstYear = year - rest - 1;
                int lastYear = year + (10 - rest);

                viewHolder.tvLargeTitle.setText(firstYear + "-" + lastYear);

                for (int y = firstYear; y <= lastYear; y++) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("text", String.valueOf(y));
                    map.put("value", String.valueOf(y));
                    map.put("type", "YEAR");

                    final String date = y + "-";
                    map.put("is_event_date", this.events.contains(new Object() {
                        @Override
                        public boolean equals(@NonNull Object obj) {
                            return obj.toString().startsWith(date);
                        }
                    }) ? "true" : "false");

                    data.add(map);
                }
            }
        }

        adapter.setData(data);

        return container;
    }

    /**
     * Method for displaying the CalendarPicker.
     */
    public void show() {
        // The dialog is built once and reuses the same container. Rendering on every show picks up
        // date or event changes made while it was hidden.
        if (dialog == null) {
            ContentDialog.Builder builder = new ContentDialog.Builder(context);
            builder.setContentView(container);
            builder.setNegativeButton(StringUtils.getString(context, "cancel"), null);
            dialog = builder.create();
        }
        render();
        dialog.show();
    }

    /**
     * Holds references to the picker's views.
     */
    private static class ViewHolder {

        public LinearLayout llWeekdays;
        public GridView gridView;
        public TextView tvSmallTitle;
        public TextView tvLargeTitle;
    }

    public interface OnDateSelectedListener {

        /**
         * Method called when the date is selected.
         *
         * @param year        The year.
         * @param month       The month.
         * @param day         The day.
         * @param date        The selected date.
         * @return true if the CalendarPicker should be hidden.
         */
        boolean onDateSelected(int year, int month, int day, String date);
    }

    /**
     * GridView item data adapter class.
     */
    private class GridViewAdapter extends BaseAdapter {

        private ArrayList<HashMap<String, String>> data = new ArrayList<>();
        private final LayoutInflater inflater = LayoutInflater.from(context);

        /**
         * Constructor of the GridViewAdapter class.
         */
        public GridViewAdapter() {
            super();
        }

        /**
         * This function is used to add data to the adapter.
         *
         * @param value The data.
         */
        @SuppressLint("NotifyDataSetChanged")
        public void setData(ArrayList<HashMap<String, String>> value) {
            // Replaces the whole data set, then redraws every cell.
            this.data = value;
            notifyDataSetChanged();
        }

        /***
         * This function is used to return a view object for a specific item in the item collection.
         * @param position The position of the item.
         * @param convertView The old view to reuse (not used; a new view is always inflated).
         * @param parent The parent view group.
         * @return A view set up for the position number.
         */
        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.calendar_picker_grid_item, parent, false);
            TextView textView = view.findViewById(R.id.TVMonthDay);

            HashMap<String, String> map = data.get(position);
            String type = map.get("type");

            if (type.equals("PREVIOUS_MONTH_DAY") || type.equals("NEXT_MONTH_DAY")) {
                textView.setTextColor(0xFF909090);
            } else if (type.equals("TODAY")) {
                textView.setBackgroundResource(R.drawable.calendar_picker_today);
                textView.setTextColor(0xFFFFFFFF);
            } else if (type.equals("MONTH") || type.equals("YEAR")) {
                // Month and year cells use a separate TextView from day cells, with larger 20 sp
                // text.
                textView = view.findViewById(R.id.TVMonthYear);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            }

            if (textView != null) {
                textView.setText(map.get("text"));
                textView.setVisibility(View.VISIBLE);

                // TODAY already has its own background, which an event background would replace.
                if (!type.equals("TODAY")) {
                    boolean isEventDate = map.get("is_event_date").equals("true");
                    if (isEventDate) {
                        textView.setBackgroundResource(R.drawable.calendar_picker_event_date);
                    }
                }
            }

            return view;
        }

        /**
         * This function is used to return the number of items contained in the GridView.
         *
         * @return The number of items.
         */
        @Override
        public int getCount() {
            return this.data.size();
        }

        /**
         * This function is used to return the object that represents a specific item in the GridView.
         *
         * @param position The position of the item in the GridView.
         * @return The item's data map.
         */
        @Override
        public Object getItem(int position) {
            return this.data.get(position);
        }

        /**
         * This function is used to return the identifier of the item.
         *
         * @param position The position of the item in the GridView.
         * @return This function always returns 0.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }
    }

    /**
     * A class that defines the detection of swipe movements.
     */
    public class OnSwipeTouchListener implements View.OnTouchListener {

        private final GestureDetector gestureDetector;

        /**
         * The constructor of the OnSwipeTouchListener.
         */
        public OnSwipeTouchListener() {
            gestureDetector = new GestureDetector(context, new GestureListener());
        }

        /**
         * Triggered when the onTouch was called.
         *
         * @param view  The view in which the onTouch was triggered.
         * @param event The event.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            // Returning false lets the GridView handle the same touch for scrolling and item
            // clicks.
            return false;
        }

        /**
         * A class for handling the gesture and detection of swipe movements, being to the right or left.
         */
        private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

            private static final int SWIPE_DISTANCE_THRESHOLD = 100;
            private static final int SWIPE_VELOCITY_THRESHOLD = 100;

            /**
             * Triggered when onDown was called.
             *
             * @param e The touch event.
             */
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown is what makes GestureDetector go on to report
                // onFling.
                return true;
            }

            /**
             * Triggered when onFling was called.
             *
             * @param e1        Gesture start.
             * @param e2        Gesture finalization.
             * @param velocityX Velocity in X.
             * @param velocityY Velocity in Y.
             */
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean result = false;

                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();

                // Only mainly horizontal flings count; mostly vertical ones are left to the grid.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // Both limits are raw units: 100 pixels of travel and 100 pixels per second.
                    if (Math.abs(diffX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        // A fling toward the right moves forward a period, and one toward the left
                        // moves back.
                        if (diffX > 0) {
                            gotoRight();
                        } else {
                            gotoLeft();
                        }
                        result = true;
                    }
                }

                return result;
            }
        }
    }
}
