/*
 * Lets the user pick a date, a time or both in a ContentDialog and reports the result through
 * DateTimePickerListener. The type, title, starting time and whether a Remove button appears are
 * kept on the instance, and show() reads them each time it runs. attachView binds an instance to a
 * view. Tapping that view parses its text into the starting time and opens the dialog, and
 * confirming writes the chosen date or time back to a TextView.
 */
package com.pelmerio.globallib.app;

import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelmerio.globallib.R;
import com.pelmerio.globallib.util.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateTimePicker {
    /**
     * TYPE_DATETIME shows date and time tabs, while TYPE_DATE and TYPE_TIME each make one picker
     * visible; any other value makes neither visible in show().
     */
    public static final int TYPE_DATETIME = 1;
    public static final int TYPE_DATE = 2;
    public static final int TYPE_TIME = 3;

    private final Context context;
    private DateTimePickerListener dateTimePickerListener;
    private int type = TYPE_DATETIME;
    private String title = "";
    /**
     * Starting moment for the pickers, in epoch milliseconds. It defaults to the moment the
     * instance was made, and Remove resets it to the current moment.
     */
    private long currentTime = System.currentTimeMillis();
    private boolean showRemoveButton = false;

    public DateTimePicker(Context context) {
        this.context = context;
    }

    public DateTimePickerListener getDateTimePickerListener() {
        return dateTimePickerListener;
    }

    public void setDateTimePickerListener(DateTimePickerListener dateTimePickerListener) {
        this.dateTimePickerListener = dateTimePickerListener;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getShowRemoveButton() {
        return showRemoveButton;
    }

    public void setShowRemoveButton(boolean value) {
        showRemoveButton = value;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Both pickers are filled from currentTime and read on OK, even when one is hidden. With
     * TYPE_DATE the hour and minute come from currentTime, and with TYPE_TIME the date does. The
     * result has zero seconds and milliseconds, in the default time zone.
     */
    public void show() {
        final ContentDialog.Builder builder = new ContentDialog.Builder(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.datetime_picker, null);
        builder.setTitle(title);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);

        final DatePicker datePicker = view.findViewById(R.id.DatePicker);
        final TimePicker timePicker = view.findViewById(R.id.TimePicker);
        datePicker.updateDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The 24-hour display follows the device setting.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        switch (type) {
            case TYPE_DATETIME:
                view.findViewById(R.id.LLTabs).setVisibility(View.VISIBLE);
                final TextView tvDate = view.findViewById(R.id.TVDate);
                final TextView tvTime = view.findViewById(R.id.TVTime);
                tvDate.setText(StringUtils.getString(context, "date"));
                tvTime.setText(StringUtils.getString(context, "time"));
                tvDate.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        datePicker.setVisibility(View.VISIBLE);
                        timePicker.setVisibility(View.GONE);
                        tvDate.setBackgroundResource(R.drawable.datetime_picker_tab_active);
                        tvTime.setBackgroundResource(R.drawable.datetime_picker_tab);
                    }
                });
                tvTime.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        datePicker.setVisibility(View.GONE);
                        timePicker.setVisibility(View.VISIBLE);
                        tvTime.setBackgroundResource(R.drawable.datetime_picker_tab_active);
                        tvDate.setBackgroundResource(R.drawable.datetime_picker_tab);
                    }
                });
                // Opens on the Date tab by running the same handler a tap would.
                tvDate.performClick();
                break;
            case TYPE_DATE:
                datePicker.setVisibility(View.VISIBLE);
                break;
            case TYPE_TIME:
                timePicker.setVisibility(View.VISIBLE);
                break;
        }

        builder.setContentView(view);
        builder.setPositiveButton(StringUtils.getString(context, "ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (dateTimePickerListener != null) {
                    // DatePicker and GregorianCalendar both count months from 0, so the month
                    // passes through unchanged. Example: 5 March at 09:07 gives month 2 and a
                    // result at 09:07:00.000.
                    GregorianCalendar calendar = new GregorianCalendar(
                            datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                            timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                    dateTimePickerListener.onConfirm(calendar.getTimeInMillis());
                }
            }
        });
        if (showRemoveButton) {
            // Remove resets currentTime to now before calling the listener, so the next show()
            // opens at the present moment. Like the other buttons, it also closes the dialog,
            // because the builder keeps dismissOnClick on.
            builder.setNegativeButton(StringUtils.getString(context, "remove"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    currentTime = System.currentTimeMillis();
                    if (dateTimePickerListener != null) {
                        dateTimePickerListener.onRemove();
                    }
                }
            });
        }
        // onCancel is reached only through this button; closing the dialog with back does not call
        // the listener.
        builder.setNeutralButton(StringUtils.getString(context, "cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (dateTimePickerListener != null) {
                    dateTimePickerListener.onCancel();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Same as the overload below, without filling the view right away.
     */
    public static DateTimePicker attachView(final View view, final String title, final int type) {
        return attachView(view, title, type, false);
    }

    /**
     * Binds a picker to the view and returns it so the caller can change its settings or listener.
     * The listener installed here writes formatted text only for TYPE_DATE and TYPE_TIME, and only
     * into a TextView; TYPE_DATETIME writes nothing.
     */
    public static DateTimePicker attachView(final View view, final String title, final int type,
                                            boolean updateNow) {
        final Context context = view.getContext();
        final DateTimePicker dtp = new DateTimePicker(context);
        dtp.setType(type);
        dtp.setTitle(title);
        dtp.setDateTimePickerListener(new DateTimePickerListener() {
            public void onConfirm(long timeInMillis) {
                if (view instanceof TextView) {
                    if (type == TYPE_DATE) {
                        ((TextView) view).setText(DateFormat.getDateFormat(context)
                                .format(timeInMillis));
                    } else if (type == TYPE_TIME) {
                        ((TextView) view).setText(DateFormat.getTimeFormat(context)
                                .format(timeInMillis));
                    }
                }
            }

            public void onCancel() {

            }

            public void onRemove() {

            }
        });
        if (updateNow) {
            // Writes the present date or time into the view at once, through the same listener a
            // confirm uses.
            dtp.getDateTimePickerListener().onConfirm(new Date().getTime());
        }
        // With focus turned off, a tap on an EditText reaches the click listener below instead of
        // focusing the field and raising a keyboard.
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (view instanceof TextView) {
                    String text = ((TextView) view).getText().toString().trim();
                    // Empty text, or a date that fails to parse, keeps the previous currentTime.
                    if (!text.equals("")) {
                        // Kept as the starting time whenever the parsing below does not replace
                        // it.
                        long timeInMillis = dtp.getCurrentTime();
                        Calendar calendar = Calendar.getInstance();
                        if (type == TYPE_DATE) {
                            try {
                                // The parsed date carries no time of day, so the time picker then
                                // opens at midnight; only the date is ever written back.
                                timeInMillis = DateFormat.getDateFormat(context)
                                        .parse(text).getTime();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (type == TYPE_TIME) {
                            // Reads the time in the format onConfirm writes it, as in "14:30" or
                            // "2:30 PM". The date part stays today, taken from Calendar.getInstance().
                            Calendar time = Calendar.getInstance();
                            try {
                                // If parsing fails, time keeps the current moment, so the picker
                                // opens at the present hour and minute.
                                time.setTime(DateFormat.getTimeFormat(context).parse(text));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Only the hour and minute are copied, and the seconds stay those of
                            // the current moment. Example: "9:05 PM" gives hour 21 and minute 5.
                            calendar.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
                            calendar.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
                            timeInMillis = calendar.getTimeInMillis();
                        }
                        dtp.setCurrentTime(timeInMillis);
                    }
                }
                // Runs for any view type; a view that is not a TextView opens at the last stored
                // currentTime.
                dtp.show();
            }
        });
        return dtp;
    }

    /**
     * onConfirm gets the chosen moment in epoch milliseconds; onCancel and onRemove come from the
     * Cancel and Remove buttons.
     */
    public interface DateTimePickerListener {
        void onConfirm(long timeInMillis);

        void onCancel();

        void onRemove();
    }
}
