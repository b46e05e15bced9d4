// Stand-in for Android-PickerView 4.1.9 (com.bigkoo.pickerview): year, month and day wheels within the set range.
package com.bigkoo.pickerview.view;

import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private final NumberPicker year, month, day;
    private final Calendar start, end;

    public TimePickerView(PickerOptions options) {
        super(options, "timepicker");
        // Without a set range the years run from 100 before to 100 after today, where the library
        // defaults to 1900 through 2100.
        start = options.startDate != null ? options.startDate : yearsFromNow(-100);
        end = options.endDate != null ? options.endDate : yearsFromNow(100);
        year = addWheel(options.cyclic1);
        month = addWheel(options.cyclic1);
        day = addWheel(options.cyclic1);
        year.setMaxValue(end.get(Calendar.YEAR));
        year.setMinValue(start.get(Calendar.YEAR));
        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        year.setValue(date.get(Calendar.YEAR));
        updateRanges();
        month.setValue(date.get(Calendar.MONTH) + 1);
        updateRanges();
        day.setValue(date.get(Calendar.DAY_OF_MONTH));
        NumberPicker.OnValueChangeListener listener = (picker, oldVal, newVal) -> updateRanges();
        year.setOnValueChangedListener(listener);
        month.setOnValueChangedListener(listener);
    }

    private static Calendar yearsFromNow(int years) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, years);
        return c;
    }

    /** Limits months and days to the range and to the length of the chosen month. */
    private void updateRanges() {
        int y = year.getValue();
        boolean first = y == start.get(Calendar.YEAR), last = y == end.get(Calendar.YEAR);
        setRange(month, first ? start.get(Calendar.MONTH) + 1 : 1, last ? end.get(Calendar.MONTH) + 1 : 12);
        int m = month.getValue();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, 1);
        int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        boolean firstMonth = first && m == start.get(Calendar.MONTH) + 1;
        boolean lastMonth = last && m == end.get(Calendar.MONTH) + 1;
        setRange(day, firstMonth ? start.get(Calendar.DAY_OF_MONTH) : 1,
                lastMonth ? Math.min(maxDay, end.get(Calendar.DAY_OF_MONTH)) : maxDay);
    }

    private static void setRange(NumberPicker wheel, int min, int max) {
        wheel.setMinValue(1);
        wheel.setMaxValue(max);
        wheel.setMinValue(min);
    }

    /** Hands the chosen date (at midnight) to the select listener. */
    public void returnData() {
        if (mPickerOptions.timeSelectListener == null) return;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, day.getValue());
        // The view argument is always null, where the library passes the clicked view.
        mPickerOptions.timeSelectListener.onTimeSelect(c.getTime(), null);
    }
}
