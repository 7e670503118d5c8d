/*
 * Makes ReserveCalendarWidget2 the fragment's whole view, holding the listener and day count until
 * that view exists.
 */
package com.garrorex.garrorex.reserve;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Day picker for the reservation screens, as a fragment around ReserveCalendarWidget2. Dates are
 * reported as "MM/dd/yyyy".
 */
public class ReserveCalendarFragment extends Fragment {

    public interface OnDateChangedListener {
        void onDateChangedListener(String date);
    }

    ReserveCalendarWidget2 calendarWidget;
    OnDateChangedListener mOnDateChangedListener = null;
    /**
     * Starts at 15 days, the same as the widget's own default.
     */
    int daysToShow = 15;

    /**
     * A setting made before onCreateView is kept in its field and applied there; one made
     * afterwards also goes straight to the live widget.
     */
    public void setOnDateChangedListener(OnDateChangedListener listener) {
        mOnDateChangedListener = listener;
        if (calendarWidget != null)
            calendarWidget.setOnDateChangedListener(listener);
    }

    public void setDaysToShow(int days) {
        daysToShow = days;
        if (calendarWidget != null)
            calendarWidget.setDaysToShow(days);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        calendarWidget = new ReserveCalendarWidget2(getActivity());
        calendarWidget.setDaysToShow(daysToShow);
        calendarWidget.setOnDateChangedListener(mOnDateChangedListener);
        return calendarWidget;
    }
}
