// Stand-in for the SmoothDateRangePicker library's dialog (com.leavjenn), written from the app's
// calls: a platform DialogFragment with a start and an end DatePicker and OK / Cancel buttons.
package com.leavjenn.smoothdaterangepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;

public class SmoothDateRangePickerFragment extends DialogFragment {

    public interface OnDateRangeSetListener {
        void onDateRangeSet(SmoothDateRangePickerFragment view,
                            int yearStart, int monthStart, int dayStart,
                            int yearEnd, int monthEnd, int dayEnd);
    }

    private OnDateRangeSetListener listener;
    private int year;
    private int month;
    private int day;
    private Calendar minDate;
    private Calendar maxDate;
    private Integer accentColor;

    public SmoothDateRangePickerFragment() {
        Calendar today = Calendar.getInstance();
        year = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH);
        day = today.get(Calendar.DAY_OF_MONTH);
    }

    public static SmoothDateRangePickerFragment newInstance(OnDateRangeSetListener listener) {
        SmoothDateRangePickerFragment f = new SmoothDateRangePickerFragment();
        f.listener = listener;
        return f;
    }

    /** monthOfYear counts from 0, like Calendar and DatePicker. */
    public static SmoothDateRangePickerFragment newInstance(OnDateRangeSetListener listener,
                                                            int year, int monthOfYear, int dayOfMonth) {
        SmoothDateRangePickerFragment f = newInstance(listener);
        f.year = year;
        f.month = monthOfYear;
        f.day = dayOfMonth;
        return f;
    }

    public void setMinDate(Calendar calendar) {
        minDate = calendar == null ? null : (Calendar) calendar.clone();
    }

    public void setMaxDate(Calendar calendar) {
        maxDate = calendar == null ? null : (Calendar) calendar.clone();
    }

    public void setAccentColor(int color) {
        accentColor = color;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        final DatePicker start = addPicker(context, column, "From");
        final DatePicker end = addPicker(context, column, "To");
        ScrollView scroll = new ScrollView(context);
        scroll.addView(column);

        // This stub's dialog is a plain AlertDialog with two platform DatePickers, one above the
        // other, unlike the library, which draws its own Material-style picker where the start and
        // end dates are chosen in turn.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Select date range")
                .setView(scroll)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        start.clearFocus();
                        end.clearFocus();
                        int[] s = clamp(start);
                        int[] e = clamp(end);
                        if (listener != null) {
                            listener.onDateRangeSet(SmoothDateRangePickerFragment.this,
                                    s[0], s[1], s[2], e[0], e[1], e[2]);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        if (accentColor != null) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    if (ok != null) ok.setTextColor(accentColor);
                    if (cancel != null) cancel.setTextColor(accentColor);
                }
            });
        }
        return dialog;
    }

    /** The picker's date as {year, month, day}, kept inside the min/max limits (compared by day). */
    private int[] clamp(DatePicker picker) {
        int[] date = {picker.getYear(), picker.getMonth(), picker.getDayOfMonth()};
        if (minDate != null && key(date) < key(ymd(minDate))) date = ymd(minDate);
        if (maxDate != null && key(date) > key(ymd(maxDate))) date = ymd(maxDate);
        return date;
    }

    private static int[] ymd(Calendar c) {
        return new int[] {c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)};
    }

    private static int key(int[] date) {
        return date[0] * 10000 + date[1] * 100 + date[2];
    }

    private DatePicker addPicker(Context context, LinearLayout column, String label) {
        TextView title = new TextView(context);
        title.setText(label);
        title.setTextSize(16);
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad / 2, pad, 0);
        if (accentColor != null) title.setTextColor(accentColor);
        column.addView(title);

        DatePicker picker = new DatePicker(context);
        // Limits first, so the starting date is clamped into them rather than the other way round.
        if (maxDate != null) picker.setMaxDate(maxDate.getTimeInMillis());
        if (minDate != null) picker.setMinDate(minDate.getTimeInMillis());
        picker.updateDate(year, month, day);
        column.addView(picker);
        return picker;
    }
}
