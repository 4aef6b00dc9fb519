// Stand-in for PickerView's DateTimePickerView (duanhong169, not served): year / month / day wheels
// (NumberPickers) kept between a start and an end date; the chosen day is read back as a Calendar.
package top.defaults.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Three NumberPicker wheels hold year, month and day. Each wheel change, new start or end date and
 * setSelectedDate goes through show, which clamps the date between the start and end dates and
 * narrows each wheel's range to fit them. current reads the wheels back into a Calendar. setType
 * only stores its value; the wheels stay year, month and day whatever type is set.
 */
public class DateTimePickerView extends LinearLayout {

    /** Year, month and day wheels (the only type this stand-in draws). */
    public static final int TYPE_YEAR_MONTH_DAY = 3;

    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;
    private int type = TYPE_YEAR_MONTH_DAY;
    private Calendar startDate = new GregorianCalendar(1900, 0, 1);
    private Calendar endDate = new GregorianCalendar(2100, 11, 31);

    public DateTimePickerView(Context context) {
        this(context, null);
    }

    public DateTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        year = addWheel(context);
        month = addWheel(context);
        day = addWheel(context);
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                show(current());
            }
        };
        year.setOnValueChangedListener(onChange);
        month.setOnValueChangedListener(onChange);
        day.setOnValueChangedListener(onChange);
        show(Calendar.getInstance());
    }

    private NumberPicker addWheel(Context context) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public void setStartDate(Calendar startDate) {
        this.startDate = (Calendar) startDate.clone();
        show(current());
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public void setEndDate(Calendar endDate) {
        this.endDate = (Calendar) endDate.clone();
        show(current());
    }

    public Calendar getSelectedDate() {
        return current();
    }

    public void setSelectedDate(Calendar selectedDate) {
        show(selectedDate);
    }

    /** The wheels' day; a day past the month's end falls back to its last day. */
    private Calendar current() {
        Calendar c = new GregorianCalendar(year.getValue(), month.getValue() - 1, 1);
        c.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return c;
    }

    /** Sets the wheels to {@code date}, kept between the start and the end date. */
    private void show(Calendar date) {
        Calendar c = new GregorianCalendar(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        Calendar start = new GregorianCalendar(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH));
        Calendar end = new GregorianCalendar(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH));
        if (c.before(start)) {
            c = start;
        }
        if (c.after(end)) {
            c = end;
        }
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH) + 1;
        setRange(year, start.get(Calendar.YEAR), end.get(Calendar.YEAR), y);
        int firstMonth = y == start.get(Calendar.YEAR) ? start.get(Calendar.MONTH) + 1 : 1;
        int lastMonth = y == end.get(Calendar.YEAR) ? end.get(Calendar.MONTH) + 1 : 12;
        setRange(month, firstMonth, lastMonth, m);
        boolean startMonth = y == start.get(Calendar.YEAR) && m == start.get(Calendar.MONTH) + 1;
        boolean endMonth = y == end.get(Calendar.YEAR) && m == end.get(Calendar.MONTH) + 1;
        int firstDay = startMonth ? start.get(Calendar.DAY_OF_MONTH) : 1;
        int lastDay = endMonth ? end.get(Calendar.DAY_OF_MONTH) : c.getActualMaximum(Calendar.DAY_OF_MONTH);
        setRange(day, firstDay, lastDay, c.get(Calendar.DAY_OF_MONTH));
    }

    private static void setRange(NumberPicker wheel, int min, int max, int value) {
        // Lowering max below the current min (or the reverse) is refused by NumberPicker, so widen first.
        wheel.setMinValue(Math.min(min, wheel.getMinValue()));
        wheel.setMaxValue(Math.max(max, wheel.getMaxValue()));
        wheel.setValue(value);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(value);
    }
}
