package com.rensavia.calendarview;

import android.graphics.RectF;

import java.util.Calendar;
import java.util.Date;

/**
 * One day square of the month grid: its date, where it is drawn, and whether it belongs to the
 * month on display or to a leading or trailing neighbour month.
 */
public class Cell
{
	protected Date _date;
	protected int _day;
	/**
	 * Zero-based, as Calendar.MONTH: March is 2.
	 */
	protected int _month;
	protected int _year;
	protected boolean _currentMonth;
	protected RectF _bounds = new RectF();

	public Cell(Date date, boolean currentMonth)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		_date = date;
		_day = cal.get(Calendar.DAY_OF_MONTH);
		_month = cal.get(Calendar.MONTH);
		_year = cal.get(Calendar.YEAR);
		_currentMonth = currentMonth;
	}

	public Date getDate()
	{
		return _date;
	}

	public int getDayOfMonth()
	{
		return _day;
	}

	public int getMonth()
	{
		return _month;
	}

	public int getYear()
	{
		return _year;
	}

	public boolean isCurrentMonth()
	{
		return _currentMonth;
	}

	protected boolean isSameDay(int day, int month, int year)
	{
		return _day == day && _month == month && _year == year;
	}

	protected boolean isSameDay(Date date)
	{
		if (date == null) return false;
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return isSameDay(cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH), cal.get(Calendar.YEAR));
	}
}
