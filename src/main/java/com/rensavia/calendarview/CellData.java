package com.rensavia.calendarview;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * CellData is a bean class that stores the date, content and the optional filling color of a cell.
 */
public class CellData
{
	/**
	 * Filling color of the whole cell. Constructors without a color parameter leave it at 0.
	 */
	protected int _color;
	/**
	 * Day of month as passed in, or Calendar.DAY_OF_MONTH (1-based) for the Calendar and Date
	 * constructors.
	 */
	protected int _day;
	protected int _month;
	/**
	 * No range is checked on day, month or year; values are stored as given or as read.
	 */
	protected int _year;
	/**
	 * Text entries for the cell, each with its own font and background colors separate from
	 * _color. Never null after construction. It is empty with the Date-only constructors or when
	 * an empty list is passed.
	 */
	protected ArrayList<CellText> _text;
	
	/**
	 * Initializes a CellData instance with the given <i>text</i> and date set to
	 * <i>day</i>, <i>month</i> and <i>year</i>.
	 * 
	 * @param day Cell day component
	 * @param month Cell month component
	 * @param year Cell year component
	 * @param text Text to be displayed on the cell
	 */
	public CellData(int day, int month, int year, String text)
	{
		// Matches the int field default that the other constructors without a color rely on.
		_color = 0;
		_text = new ArrayList<CellText>();
		_day = day;
		_month = month;
		_year = year;
		_text.add(new CellText(text));
	}
	
	/**
	 * Initializes a CellData instance with the given <i>text</i>, <i>color</i> and date set
	 * to <i>day</i>, <i>month</i> and <i>year</i>.
	 * 
	 * @param day Cell day component
	 * @param month Cell month component
	 * @param year Cell year component
	 * @param text Text to be displayed on the cell
	 * @param color Filling color of the cell
	 */
	public CellData(int day, int month, int year, String text, int color)
	{
		_text = new ArrayList<CellText>();
		_day = day;
		_month = month;
		_year = year;
		_text.add(new CellText(text));
		_color = color;
	}
	
	/**
	 * Initializes a CellData instance with the given <i>text</i>, text <i>fontColor</i>,
	 * text <i>backgroundColor</i>, and date set to <i>day</i>, <i>month</i> and <i>year</i>.
	 * 
	 * @param day Cell day component
	 * @param month Cell month component
	 * @param year Cell year component
	 * @param text Text to be displayed on the cell
	 * @param fontColor Text font color
	 * @param backgroundColor Text background color
	 */
	public CellData(int day, int month, int year, String text, int fontColor, int backgroundColor)
	{
		_text = new ArrayList<CellText>();
		_day = day;
		_month = month;
		_year = year;
		// Font and background colors go to this CellText only; the cell filling color stays 0.
		_text.add(new CellText(text, fontColor, backgroundColor));
	}
	
	/**
	 * Initializes a CellData instance with the given <i>text</i>, text <i>fontColor</i>,
	 * text <i>backgroundColor</i>, <i>color</i> and date set to <i>day</i>, <i>month</i> and <i>year</i>.
	 * 
	 * @param day Cell day component
	 * @param month Cell month component
	 * @param year Cell year component
	 * @param text Text to be displayed on the cell
	 * @param fontColor Text font color
	 * @param backgroundColor Text background color
	 * @param color Cell background color
	 */
	public CellData(int day, int month, int year, String text, int fontColor, int backgroundColor, int color)
	{
		_text = new ArrayList<CellText>();
		_day = day;
		_month = month;
		_year = year;
		_text.add(new CellText(text, fontColor, backgroundColor));
		_color = color;
	}
	
	/**
	 * Initializes a CellData instance with list of text reference and date set to
	 * <i>day</i>, <i>month</i> and <i>year</i>.
	 * 
	 * @param day Cell day component
	 * @param month Cell month component
	 * @param year Cell year component
	 * @param text List of text to be displayed on the cell
	 */
	public CellData(int day, int month, int year, ArrayList<CellText> text)
	{
		_text = new ArrayList<CellText>();
		_day = day;
		_month = month;
		_year = year;
		// ArrayList.clone is shallow. Later adds or removes on the caller's list don't reach this
		// cell, but the CellText objects are shared. A null list throws NullPointerException.
		_text = (ArrayList<CellText>) text.clone();
	}
	
	/**
	 * Initializes a CellData instance with list of text reference, <i>color</i> and date set to
	 * <i>day</i>, <i>month</i> and <i>year</i>.
	 * 
	 * @param day Cell day component
	 * @param month Cell month component
	 * @param year Cell year component
	 * @param text List of text to be displayed on the cell
	 * @param color Cell background color
	 */
	public CellData(int day, int month, int year, ArrayList<CellText> text, int color)
	{
		_text = new ArrayList<CellText>();
		_day = day;
		_month = month;
		_year = year;
		// Same shallow copy as above: the list is copied, its CellText entries are shared.
		_text = (ArrayList<CellText>) text.clone();
		_color = color;
	}
	
	/**
	 * Initializes a CellData instance with the given <i>text</i> and date set to
	 * <i>date</i>.
	 * 
	 * @param date Cell date component
	 * @param text Text to be displayed on the cell
	 */
	public CellData(Calendar date, String text)
	{
		_text = new ArrayList<CellText>();
		// Fields are read out as ints, so later changes to the passed Calendar do not affect this
		// cell.
		_day = date.get(date.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, so a date in March stores 2. The int constructors store
		// month unchanged, so cells built both ways only match if callers pass the same zero-based
		// value.
		_month = date.get(date.MONTH);
		_year = date.get(date.YEAR);
		_text.add(new CellText(text));
	}
	
	/**
	 * Initializes a CellData instance with the given <i>day</i>, <i>month</i>, <i>year</i>,
	 * <i>text</i>, and <i>color</i>.
	 * @param date Cell date component
	 * @param text Text to be displayed on the cell
	 * @param color Cell background color
	 */
	public CellData(Calendar date, String text, int color)
	{
		_text = new ArrayList<CellText>();
		_day = date.get(date.DAY_OF_MONTH);
		_month = date.get(date.MONTH);
		_year = date.get(date.YEAR);
		_text.add(new CellText(text));
		_color = color;
	}
	
	/**
	 * Initializes a CellData instance with the given <i>day</i>, <i>month</i>, <i>year</i>,
	 * <i>text</i>, text <i>font color</i> and text <i>background color</i>.
	 * @param date Cell date component
	 * @param text Text to be displayed on the cell
	 * @param fontColor Text font color
	 * @param backgroundColor Text background color
	 */
	public CellData(Calendar date, String text, int fontColor, int backgroundColor)
	{
		_text = new ArrayList<CellText>();
		_day = date.get(date.DAY_OF_MONTH);
		_month = date.get(date.MONTH);
		_year = date.get(date.YEAR);
		_text.add(new CellText(text, fontColor, backgroundColor));
	}
	
	/**
	 * Initializes a CellData instance with the given <i>day</i>, <i>month</i>, <i>year</i>,
	 * list of <i>text</i> reference.
	 * @param date Cell date component
	 * @param text List of text to be displayed on the cell
	 */
	public CellData(Calendar date, ArrayList<CellText> text)
	{
		_text = new ArrayList<CellText>();
		_day = date.get(date.DAY_OF_MONTH);
		_month = date.get(date.MONTH);
		_year = date.get(date.YEAR);
		_text = (ArrayList<CellText>) text.clone();
	}
	
	/**
	 * Initializes a CellData instance with the given <i>day</i>, <i>month</i>, <i>year</i>,
	 * list of <i>text</i> reference and <i>color</i>.
	 * @param date Cell date component
	 * @param text List of text to be displayed on the cell
	 * @param color Cell background color
	 */
	public CellData(Calendar date, ArrayList<CellText> text, int color)
	{
		_text = new ArrayList<CellText>();
		_day = date.get(date.DAY_OF_MONTH);
		_month = date.get(date.MONTH);
		_year = date.get(date.YEAR);
		_text = (ArrayList<CellText>) text.clone();
		_color = color;
	}
	
	/**
	 * Initialize a CellData instance with the given <i>date</i>.
	 * @param date Cell date
	 */
	public CellData(Date date)
	{
		// This constructor and the one that also takes a color leave _text empty, so the cell has
		// a date but no text entries.
		_text = new ArrayList<CellText>();
		// Calendar.getInstance uses the default time zone, so near midnight the same Date can give
		// a different day on devices in other zones.
		Calendar date1 = Calendar.getInstance();
		date1.setTime(date);
		_day = date1.get(date1.DAY_OF_MONTH);
		_month = date1.get(date1.MONTH);
		_year = date1.get(date1.YEAR);
	}
	
	/**
	 * Initializes a CellData instance with the given <i>date</i> and <i>color</i>.
	 * @param date Cell date
	 * @param color Cell background color
	 */
	public CellData(Date date, int color)
	{
		_text = new ArrayList<CellText>();
		Calendar date1 = Calendar.getInstance();
		// Same default-time-zone conversion as above.
		date1.setTime(date);
		_day = date1.get(date1.DAY_OF_MONTH);
		_month = date1.get(date1.MONTH);
		_year = date1.get(date1.YEAR);
		_color = color;
	}
	
	/**
	 * Initializes a CellData instance with the given <i>date</i> and <i>text</i>.
	 * @param date Cell date
	 * @param text Text to be displayed on the cell
	 */
	public CellData(Date date, String text)
	{
		_text = new ArrayList<CellText>();
		Calendar date1 = Calendar.getInstance();
		date1.setTime(date);
		_day = date1.get(date1.DAY_OF_MONTH);
		_month = date1.get(date1.MONTH);
		_year = date1.get(date1.YEAR);
		_text.add(new CellText(text));
	}
	
	/**
	 * Initializes a CellData instance with the given <i>date</i>, <i>text</i> and <i>color</i>.
	 * @param date Cell date
	 * @param text Text to be displayed on the cell
	 * @param color Cell background color
	 */
	public CellData(Date date, String text, int color)
	{
		_text = new ArrayList<CellText>();
		Calendar date1 = Calendar.getInstance();
		date1.setTime(date);
		_day = date1.get(date1.DAY_OF_MONTH);
		_month = date1.get(date1.MONTH);
		_year = date1.get(date1.YEAR);
		_text.add(new CellText(text));
		_color = color;
	}
	
	/**
	 * Initializes a CellData instance with the given <i>date</i>, <i>text</i> and <i>text font color</i>, <i>text background color</i>.
	 * @param date Cell date
	 * @param text Text to be displayed on the cell
	 * @param fontColor Text font color
	 * @param backgroundColor Text background color
	 */
	public CellData(Date date, String text, int fontColor, int backgroundColor)
	{
		_text = new ArrayList<CellText>();
		Calendar date1 = Calendar.getInstance();
		date1.setTime(date);
		_day = date1.get(date1.DAY_OF_MONTH);
		_month = date1.get(date1.MONTH);
		_year = date1.get(date1.YEAR);
		_text.add(new CellText(text, fontColor, backgroundColor));
	}
	
	/**
	 * Initializes a CellData instance with the given <i>date</i> and text list reference.
	 * @param date Cell date
	 * @param text A list of text objects to be displayed on the cell.
	 */
	public CellData(Date date, ArrayList<CellText> text)
	{
		_text = new ArrayList<CellText>();
		Calendar date1 = Calendar.getInstance();
		date1.setTime(date);
		_day = date1.get(date1.DAY_OF_MONTH);
		_month = date1.get(date1.MONTH);
		_year = date1.get(date1.YEAR);
		_text = (ArrayList<CellText>) text.clone();
	}
	
	/**
	 * Initializes a CellData instance with the given <i>date</i>, text list reference and <i>color</i>.
	 * @param date Cell date
	 * @param text A list of text objects to be displayed on the cell.
	 * @param color Cell background color
	 */
	public CellData(Date date, ArrayList<CellText> text, int color)
	{
		_text = new ArrayList<CellText>();
		Calendar date1 = Calendar.getInstance();
		date1.setTime(date);
		_day = date1.get(date1.DAY_OF_MONTH);
		_month = date1.get(date1.MONTH);
		_year = date1.get(date1.YEAR);
		_text = (ArrayList<CellText>) text.clone();
		_color = color;
	}
	
	/**
	 * Sets the filling color of this cell.
	 * @param color Filling color to set to the cell
	 */
	public void setColor(int color)
	{
		// Only the filling color changes; the date and text entries stay as they are.
		this._color = color;
	}
	
}
