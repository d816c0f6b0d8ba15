// Stand-in for material-calendarview's MaterialCalendarView (the library needs support-v4, which
// is not served): it hands its work to the framework's CalendarView, and no day is selected until
// the user picks one there.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;
import android.widget.FrameLayout;

public class MaterialCalendarView extends FrameLayout implements CalendarView.OnDateChangeListener {
    private CalendarDay selectedDate;

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CalendarView calendar = new CalendarView(context);
        calendar.setOnDateChangeListener(this);
        addView(calendar);
    }

    /** The picked day, or null while none is. */
    public CalendarDay getSelectedDate() {
        return selectedDate;
    }

    @Override
    public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
        selectedDate = new CalendarDay(year, month, dayOfMonth);
    }
}
