/*
 * Builds a grid of 42 Cell objects starting at the Sunday on or before the 1st of the shown month,
 * lays them out under a weekday header, and paints each cell's fills, selection and today marks,
 * marked-day rings or text lines, and day number. buildCells is rerun whenever the shown month
 * changes, and layoutCells runs on every size change and every draw, so the bounds used for tap
 * hit-testing follow the last drawn size. All drawing shares one Paint, and each step sets the
 * style, colour, size and typeface it needs before drawing. Taps and flings go through a
 * GestureDetector; a fling only reports a direction and never changes the month itself.
 */
package com.rensavia.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Month calendar drawn as a header of weekday names over six rows of seven day cells. Days given
 * through setDates are marked with their CellText entries, either as text lines under the day
 * number or, with setShowTextAsRing, as coloured rings around it. A tap selects a day and reports
 * it to the OnDateSelectListener; a horizontal fling reports +1 (next month) or -1 (previous
 * month) to the OnSwipeListener, which decides whether to move.
 */
public class G2CalendarView extends View
{
	/**
	 * How today or the selected day is marked. The order follows the mark_todaystyle attribute
	 * values (circle 0 ... bold 5).
	 */
	public enum DateStyle { circle, outline, shade, spot, icon, bold }

	/**
	 * Which grid lines are drawn. The order follows the grid_style attribute values (full 0,
	 * horizontal 1, vertical 2); none draws no lines.
	 */
	public enum GridStyle { full, horizontal, vertical, none }

	/**
	 * Called after a tap has already set the selection and requested a redraw. The cell passed may
	 * belong to a leading or trailing neighbour month.
	 */
	public interface OnDateSelectListener
	{
		void onDateSelect(Cell selectedCell);
	}

	/**
	 * jumpVal is 1 for a leftward fling and -1 for a rightward one. The month only moves if the
	 * listener calls nextMonth or previousMonth.
	 */
	public interface OnSwipeListener
	{
		void onSwipe(int jumpVal);
	}

	/**
	 * Six weeks fit any month: a 31-day month whose 1st is a Saturday needs 6 leading cells plus
	 * 31 days, which is 37 cells and 6 rows.
	 */
	private static final int ROWS = 6;
	private static final int COLUMNS = 7;

	/**
	 * Any instant in the shown month. buildCells works on a clone and uses only its month and
	 * year.
	 */
	private Calendar _date = Calendar.getInstance();
	/**
	 * Null means nothing is selected. Matching is by day, month and year only, so any time on the
	 * day selects that cell.
	 */
	private Date _selectedDate;
	/**
	 * The keys are never used for lookup. dataFor scans the values and matches each CellData's own
	 * day, month and year, so if two entries share a day, whichever the HashMap iterates first
	 * wins.
	 */
	private HashMap<Long, CellData> _dates = new HashMap<Long, CellData>();
	/**
	 * Row-major: index 0 is the top-left Sunday and index i sits in column i % 7. The array is
	 * refilled with new Cell objects by buildCells.
	 */
	private Cell[] _cells = new Cell[ROWS * COLUMNS];

	private OnDateSelectListener _onDateSelectListener;
	private OnSwipeListener _onSwipeListener;
	private GestureDetector _gestureDetector;

	// appearance
	private int _borderColor = Color.LTGRAY;
	/**
	 * The pixel sizes below are filled by init from dp or sp defaults, because converting them
	 * needs the display metrics. The XML attributes then override them.
	 */
	private float _borderWidth;
	private int _gridColor = Color.LTGRAY;
	private float _gridWidth;
	private GridStyle _gridStyle = GridStyle.none;
	private int _headerBackground = Color.TRANSPARENT;
	private int _headerFontColor = Color.DKGRAY;
	private float _headerFontSize;
	private boolean _headerFontBold = true;
	private int _dateFontColor = Color.BLACK;
	private int _dateFontColorNonCurrent = Color.LTGRAY;
	/**
	 * Used for columns 0 and 6. If its attribute is absent, init falls back to the already-read
	 * date font colour, not to the BLACK set here.
	 */
	private int _dateFontColorWeekend = Color.BLACK;
	/**
	 * TRANSPARENT doubles as "off": drawCell skips the neighbour-month fill when the colour equals
	 * it.
	 */
	private int _dateCellColorNonCurrent = Color.TRANSPARENT;
	private float _dateFontSize;
	private boolean _dateFontBold = false;
	private boolean _markToday = true;
	private int _markTodayColor = Color.parseColor("#F37124");
	private DateStyle _markTodayStyle = DateStyle.circle;
	private float _markedTodayLineWidth;
	private int _markedDayColor = Color.parseColor("#AAAAAA");
	private int _markedDayFontColor = Color.BLACK;
	private boolean _markedDayUseDayColor = false;
	/**
	 * When true, marked-day entries on neighbour-month cells are ignored entirely: no fill, rings,
	 * text or font colour.
	 */
	private boolean _markedDayCurrentMonth = false;
	private float _markedDayLineWidth;
	private float _markedDayLineSpacing;
	private DateStyle _selectedCellStyle = DateStyle.shade;
	private int _selectedCellColor = Color.parseColor("#AAAAAA");
	private float _selectedCellLineWidth;
	private boolean _showTextAsRing = false;
	private int _textFontColor = Color.BLACK;
	private float _textFontSize;
	private boolean _textFontBold = false;
	private boolean _wrapText = false;

	/**
	 * The one Paint used by every drawing step. It is changed in place, so no step may rely on
	 * settings left by another.
	 */
	private Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
	private String[] _weekDays;

	public G2CalendarView(Context context)
	{
		super(context);
		init(context, null);
	}

	public G2CalendarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	public G2CalendarView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	/**
	 * The defaults must be set before the attributes are read, because each getColor, getDimension
	 * or getBoolean call falls back to the field's current value.
	 */
	private void init(Context context, AttributeSet attrs)
	{
		_borderWidth = dp(1);
		_gridWidth = dp(1);
		_headerFontSize = sp(12);
		_dateFontSize = sp(14);
		_textFontSize = sp(8);
		_markedTodayLineWidth = dp(2);
		_markedDayLineWidth = dp(2);
		_markedDayLineSpacing = dp(1);
		_selectedCellLineWidth = dp(2);

		if (attrs != null)
		{
			// The TypedArray is recycled in the finally block, even if reading an attribute
			// throws.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.g2_calendarview);
			try
			{
				_borderColor = a.getColor(R.styleable.g2_calendarview_border_color, _borderColor);
				_borderWidth = a.getDimension(R.styleable.g2_calendarview_border_width, _borderWidth);
				_gridColor = a.getColor(R.styleable.g2_calendarview_grid_color, _gridColor);
				_gridWidth = a.getDimension(R.styleable.g2_calendarview_grid_width, _gridWidth);
				// The enum is indexed by the attribute's integer. hasValue keeps the default none
				// when the attribute is absent, since getInt's fallback 0 would otherwise pick
				// full.
				if (a.hasValue(R.styleable.g2_calendarview_grid_style))
					_gridStyle = GridStyle.values()[a.getInt(R.styleable.g2_calendarview_grid_style, 0)];
				_headerBackground = a.getColor(R.styleable.g2_calendarview_header_background, _headerBackground);
				_headerFontColor = a.getColor(R.styleable.g2_calendarview_header_fontcolor, _headerFontColor);
				_headerFontSize = a.getDimension(R.styleable.g2_calendarview_header_fontsize, _headerFontSize);
				_headerFontBold = a.getBoolean(R.styleable.g2_calendarview_header_fontbold, _headerFontBold);
				_dateFontColor = a.getColor(R.styleable.g2_calendarview_date_fontcolor, _dateFontColor);
				_dateFontColorNonCurrent = a.getColor(R.styleable.g2_calendarview_date_fontcolor_noncurrent, _dateFontColorNonCurrent);
				_dateFontColorWeekend = a.getColor(R.styleable.g2_calendarview_date_fontcolor_weekend, _dateFontColor);
				_dateCellColorNonCurrent = a.getColor(R.styleable.g2_calendarview_date_cellcolor_noncurrent, _dateCellColorNonCurrent);
				_dateFontSize = a.getDimension(R.styleable.g2_calendarview_date_fontsize, _dateFontSize);
				_dateFontBold = a.getBoolean(R.styleable.g2_calendarview_date_fontbold, _dateFontBold);
				_markToday = a.getBoolean(R.styleable.g2_calendarview_mark_today, _markToday);
				_markTodayColor = a.getColor(R.styleable.g2_calendarview_mark_todaycolor, _markTodayColor);
				if (a.hasValue(R.styleable.g2_calendarview_mark_todaystyle))
					_markTodayStyle = DateStyle.values()[a.getInt(R.styleable.g2_calendarview_mark_todaystyle, 0)];
				_markedTodayLineWidth = a.getDimension(R.styleable.g2_calendarview_marked_today_line_width, _markedTodayLineWidth);
				_markedDayColor = a.getColor(R.styleable.g2_calendarview_marked_daycolor, _markedDayColor);
				_markedDayFontColor = a.getColor(R.styleable.g2_calendarview_marked_dayfontcolor, _markedDayFontColor);
				_markedDayUseDayColor = a.getBoolean(R.styleable.g2_calendarview_marked_dayusedaycolor, _markedDayUseDayColor);
				_markedDayCurrentMonth = a.getBoolean(R.styleable.g2_calendarview_marked_daycurrentmonth, _markedDayCurrentMonth);
				_markedDayLineWidth = a.getDimension(R.styleable.g2_calendarview_marked_daylinewidth, _markedDayLineWidth);
				_markedDayLineSpacing = a.getDimension(R.styleable.g2_calendarview_marked_daylinespacing, _markedDayLineSpacing);
				// Without the hasValue check, the fallback 0 would turn the default shade into
				// circle.
				if (a.hasValue(R.styleable.g2_calendarview_selected_cellstyle))
					_selectedCellStyle = DateStyle.values()[a.getInt(R.styleable.g2_calendarview_selected_cellstyle, 0)];
				_selectedCellColor = a.getColor(R.styleable.g2_calendarview_selected_cellcolor, _selectedCellColor);
				_selectedCellLineWidth = a.getDimension(R.styleable.g2_calendarview_selected_cell_line_width, _selectedCellLineWidth);
				_showTextAsRing = a.getBoolean(R.styleable.g2_calendarview_show_text_as_ring, _showTextAsRing);
				_textFontColor = a.getColor(R.styleable.g2_calendarview_text_fontcolor, _textFontColor);
				_textFontSize = a.getDimension(R.styleable.g2_calendarview_text_fontsize, _textFontSize);
				_textFontBold = a.getBoolean(R.styleable.g2_calendarview_text_fontbold, _textFontBold);
				_wrapText = a.getBoolean(R.styleable.g2_calendarview_wrap_text, _wrapText);
			}
			finally
			{
				a.recycle();
			}
		}

		// Short weekday names in Calendar order, Sunday first; index 0 of getShortWeekdays is empty.
		String[] names = new DateFormatSymbols().getShortWeekdays();
		_weekDays = new String[COLUMNS];
		for (int i = 0; i < COLUMNS; i++)
			_weekDays[i] = names[Calendar.SUNDAY + i];

		_gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			// Returning true reports the down event as handled. The view then keeps receiving the
			// rest of the gesture, so taps and flings can be recognised.
			@Override
			public boolean onDown(MotionEvent e)
			{
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e)
			{
				// Null for a tap in the header, or before the first layout, while every cell's
				// bounds are still empty.
				Cell cell = cellAt(e.getX(), e.getY());
				if (cell == null) return false;
				_selectedDate = cell.getDate();
				invalidate();
				if (_onDateSelectListener != null) _onDateSelectListener.onDateSelect(cell);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				// The detector can pass a null start event; such flings are ignored.
				if (e1 == null || e2 == null) return false;
				// For example, on a 700-pixel-wide view, dx must exceed 100 pixels and also be
				// larger than dy.
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				// Only a mostly horizontal fling longer than a cell's width counts as a swipe.
				if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > getWidth() / (float) COLUMNS)
				{
					if (_onSwipeListener != null) _onSwipeListener.onSwipe(dx < 0 ? 1 : -1);
					return true;
				}
				return false;
			}
		});

		// Cells are built before the view has a size. layoutCells returns early until width and
		// height are positive, and onSizeChanged and onDraw place them later.
		buildCells();
	}

	private float dp(float value)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private float sp(float value)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
	}

	//
	// Month and selection
	//

	/**
	 * A date within the month on display.
	 */
	public Date getDate()
	{
		// After nextMonth or previousMonth, this is the 1st of the month at the time of day the
		// calendar already held.
		return _date.getTime();
	}

	/**
	 * Shows the month of the given date.
	 */
	public void setDate(Date date)
	{
		// The selection and marked dates are left as they are; only the grid is rebuilt for the
		// new month.
		_date.setTime(date);
		buildCells();
		invalidate();
	}

	public void nextMonth()
	{
		// Pinning day 1 before adding makes the result always the 1st. For example, 31 January
		// becomes 1 February rather than a clamped 28 or 29 February.
		_date.set(Calendar.DAY_OF_MONTH, 1);
		_date.add(Calendar.MONTH, 1);
		buildCells();
		invalidate();
	}

	public void previousMonth()
	{
		_date.set(Calendar.DAY_OF_MONTH, 1);
		_date.add(Calendar.MONTH, -1);
		buildCells();
		invalidate();
	}

	/**
	 * Marks the day as selected without changing the month on display and without notifying the
	 * listener.
	 */
	public void SelectDay(Date date)
	{
		// Passing null clears the selection, since Cell.isSameDay returns false for a null date.
		_selectedDate = date;
		invalidate();
	}

	/**
	 * Days to mark, keyed by any time on the day; the CellData date decides the cell.
	 */
	public void setDates(HashMap<Long, CellData> dates)
	{
		// The entries are copied, so later changes to the caller's map go unseen until setDates is
		// called again. The CellData objects themselves are shared.
		_dates = dates == null ? new HashMap<Long, CellData>() : new HashMap<Long, CellData>(dates);
		invalidate();
	}

	public void setOnDateSelectListener(OnDateSelectListener listener)
	{
		_onDateSelectListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener)
	{
		_onSwipeListener = listener;
	}

	public void setShowTextAsRing(boolean showTextAsRing)
	{
		_showTextAsRing = showTextAsRing;
		invalidate();
	}

	/**
	 * Size in sp of the text drawn for marked days.
	 */
	public void setTextFontSize(int size)
	{
		// Converted once using the display metrics at call time; the stored value is in pixels.
		_textFontSize = sp(size);
		invalidate();
	}

	/**
	 * With true the day number of a marked day keeps the normal day colour instead of the marked
	 * day font colour.
	 */
	public void setMarkedDayUseDayColor(boolean useDayColor)
	{
		_markedDayUseDayColor = useDayColor;
		invalidate();
	}

	public void setSelectedCellStyle(DateStyle style)
	{
		_selectedCellStyle = style;
		invalidate();
	}

	public void setMarkTodayStyle(DateStyle style)
	{
		_markTodayStyle = style;
		invalidate();
	}

	/**
	 * Fills the 42 cells from the Sunday on or before the 1st of the month on display.
	 */
	private void buildCells()
	{
		// Works on a clone so the shown date keeps its day and time. Zeroing the time gives every
		// cell a midnight date.
		Calendar cal = (Calendar) _date.clone();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		int month = cal.get(Calendar.MONTH);
		// Steps back to Sunday. For example, if the 1st is a Wednesday, DAY_OF_WEEK is 4, so the
		// calendar moves back 3 days.
		cal.add(Calendar.DATE, -(cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		for (int i = 0; i < _cells.length; i++)
		{
			// A cell counts as current by month alone. Neighbour-month days get false, and so do
			// the leading days of December shown before a January.
			_cells[i] = new Cell(cal.getTime(), cal.get(Calendar.MONTH) == month);
			cal.add(Calendar.DATE, 1);
		}
		// The new Cell objects start with empty bounds, so they are placed at once if the view
		// already has a size.
		layoutCells(getWidth(), getHeight());
	}

	/**
	 * Header height is the header font's ascent plus descent plus 8dp of padding. This sets the
	 * shared paint's text size as a side effect.
	 */
	private float headerHeight()
	{
		_paint.setTextSize(_headerFontSize);
		return -_paint.ascent() + _paint.descent() + dp(8);
	}

	private void layoutCells(int width, int height)
	{
		// Before the first measure, width and height are 0; the cells keep empty bounds and cellAt
		// finds nothing.
		if (width <= 0 || height <= 0) return;
		float top = headerHeight();
		float cellWidth = width / (float) COLUMNS;
		// For example, width 700, height 640 and a 40-pixel header give cells 100 wide and 100
		// high.
		float cellHeight = (height - top) / ROWS;
		for (int i = 0; i < _cells.length; i++)
		{
			int row = i / COLUMNS;
			int col = i % COLUMNS;
			_cells[i]._bounds.set(col * cellWidth, top + row * cellHeight, (col + 1) * cellWidth, top + (row + 1) * cellHeight);
		}
	}

	private Cell cellAt(float x, float y)
	{
		for (Cell cell : _cells)
		{
			if (cell._bounds.contains(x, y)) return cell;
		}
		return null;
	}

	/**
	 * A linear scan over all marked dates, run for each of the 42 cells on every draw. Returns
	 * null when no entry matches the cell's day.
	 */
	private CellData dataFor(Cell cell)
	{
		for (CellData data : _dates.values())
		{
			if (cell.isSameDay(data._day, data._month, data._year)) return data;
		}
		return null;
	}

	//
	// View
	//

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Square cells under the header unless the parent fixes the height.
		int height = (int) (headerHeight() + ROWS * (width / (float) COLUMNS));
		// EXACTLY takes the parent's height as is. AT_MOST caps the wanted height, so 640 wanted
		// within 500 gives 500. UNSPECIFIED keeps 640.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)
			height = MeasureSpec.getSize(heightMeasureSpec);
		else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Re-places the cells at once so taps match the new size before the next draw.
		layoutCells(w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The detector gets first chance at each event; super's handling is used only when the
		// detector reports it unhandled.
		return _gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Layout runs on every draw, so the cell bounds follow the current size even if the cells
		// were rebuilt after the last size change.
		layoutCells(getWidth(), getHeight());
		drawHeader(canvas);
		// Today is read once per frame, so all 42 cells are compared against the same instant.
		Date today = new Date();
		for (int i = 0; i < _cells.length; i++)
		{
			drawCell(canvas, _cells[i], i % COLUMNS, today);
		}
		// The grid is drawn after the cells so lines lie over any fills, and the border is drawn
		// last on top of everything.
		drawGrid(canvas);
		if (_borderWidth > 0)
		{
			_paint.setStyle(Paint.Style.STROKE);
			_paint.setStrokeWidth(_borderWidth);
			_paint.setColor(_borderColor);
			canvas.drawRect(0, 0, getWidth(), getHeight(), _paint);
		}
	}

	private void drawHeader(Canvas canvas)
	{
		float height = headerHeight();
		float cellWidth = getWidth() / (float) COLUMNS;
		_paint.setStyle(Paint.Style.FILL);
		_paint.setColor(_headerBackground);
		canvas.drawRect(0, 0, getWidth(), height, _paint);
		_paint.setColor(_headerFontColor);
		_paint.setTextSize(_headerFontSize);
		_paint.setTypeface(_headerFontBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		_paint.setTextAlign(Paint.Align.CENTER);
		// Ascent is negative, so subtracting descent plus ascent centres the text vertically in
		// the header.
		float baseline = (height - (_paint.descent() + _paint.ascent())) / 2;
		for (int i = 0; i < COLUMNS; i++)
		{
			canvas.drawText(_weekDays[i], cellWidth * i + cellWidth / 2, baseline, _paint);
		}
	}

	private void drawCell(Canvas canvas, Cell cell, int column, Date today)
	{
		float cx = cell._bounds.centerX();
		float cy = cell._bounds.centerY();
		// The mark and ring radius is half the cell's shorter side less 4dp. For example, a 100 by
		// 80 cell gives 40 minus 4dp.
		float radius = Math.min(cell._bounds.width(), cell._bounds.height()) / 2 - dp(4);

		_paint.setStyle(Paint.Style.FILL);
		if (!cell.isCurrentMonth() && _dateCellColorNonCurrent != Color.TRANSPARENT)
		{
			_paint.setColor(_dateCellColorNonCurrent);
			canvas.drawRect(cell._bounds, _paint);
		}

		CellData data = dataFor(cell);
		if (data != null && _markedDayCurrentMonth && !cell.isCurrentMonth()) data = null;
		// A colour of 0 means no fill. The fill covers the neighbour-month fill drawn just before
		// it.
		if (data != null && data._color != 0)
		{
			_paint.setColor(data._color);
			canvas.drawRect(cell._bounds, _paint);
		}

		boolean isToday = _markToday && cell.isSameDay(today);
		boolean isSelected = cell.isSameDay(_selectedDate);

		// The selection is drawn before today's mark, so on the same day, today's mark is painted
		// over the selection.
		if (isSelected) drawMark(canvas, cell, _selectedCellStyle, _selectedCellColor, _selectedCellLineWidth, radius);
		if (isToday) drawMark(canvas, cell, _markTodayStyle, _markTodayColor, _markedTodayLineWidth, radius);

		// Marked day entries: rings around the number, or text lines under it.
		if (data != null && _showTextAsRing)
		{
			_paint.setStyle(Paint.Style.STROKE);
			_paint.setStrokeWidth(_markedDayLineWidth);
			// Rings start 2dp inside the mark radius and move inward. With 2dp lines and 1dp
			// spacing, each ring is 3dp inside the previous one.
			float ring = radius - dp(2);
			for (CellText text : data._text)
			{
				// An entry's background colour of 0 falls back to the shared marked-day colour.
				_paint.setColor(text._backgroundColor != 0 ? text._backgroundColor : _markedDayColor);
				canvas.drawCircle(cx, cy, ring, _paint);
				ring -= _markedDayLineWidth + _markedDayLineSpacing;
			}
		}

		// day number
		int dayColor;
		// Colour precedence, lowest to highest: neighbour month over weekend over normal; then the
		// marked-day font colour; then white on a spot.
		if (!cell.isCurrentMonth())
			dayColor = _dateFontColorNonCurrent;
		else if (column == 0 || column == COLUMNS - 1)
			dayColor = _dateFontColorWeekend;
		else
			dayColor = _dateFontColor;
		if (data != null && !_markedDayUseDayColor) dayColor = _markedDayFontColor;
		// White keeps the number readable on the filled disc drawn by the spot style.
		if ((isToday && _markTodayStyle == DateStyle.spot) || (isSelected && _selectedCellStyle == DateStyle.spot))
			dayColor = Color.WHITE;

		_paint.setStyle(Paint.Style.FILL);
		_paint.setColor(dayColor);
		_paint.setTextSize(_dateFontSize);
		boolean bold = _dateFontBold || (isToday && _markTodayStyle == DateStyle.bold) || (isSelected && _selectedCellStyle == DateStyle.bold);
		_paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		_paint.setTextAlign(Paint.Align.CENTER);
		// Centres the number's glyphs on the cell centre, the same point the rings and circle
		// marks use.
		float baseline = cy - (_paint.descent() + _paint.ascent()) / 2;
		canvas.drawText(String.valueOf(cell.getDayOfMonth()), cx, baseline, _paint);

		if (data != null && !_showTextAsRing)
		{
			_paint.setTextSize(_textFontSize);
			_paint.setTypeface(_textFontBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			float lineHeight = -_paint.ascent() + _paint.descent();
			// The first text line sits one line height below the bottom of the day number.
			float y = baseline + _paint.descent() + lineHeight;
			float maxWidth = cell._bounds.width() - dp(2);
			ArrayList<String> lines = new ArrayList<String>();
			// Kept parallel to lines, so each wrapped or truncated line keeps the colours of the
			// CellText it came from.
			ArrayList<CellText> owners = new ArrayList<CellText>();
			for (CellText text : data._text)
			{
				if (text._text == null) continue;
				// The Lib helpers get the cell width less 2dp and, when wrapping, the height left
				// between y and the cell bottom.
				String[] parts = _wrapText
						? Lib.wrapTextWords(text._text, maxWidth, cell._bounds.bottom - y, _textFontSize)
						: new String[]{Lib.truncateText(text._text, maxWidth, _textFontSize)};
				for (String part : parts)
				{
					lines.add(part);
					owners.add(text);
				}
			}
			// Drawing stops once the next baseline passes the cell bottom; later lines are
			// dropped.
			for (int i = 0; i < lines.size() && y <= cell._bounds.bottom; i++)
			{
				CellText owner = owners.get(i);
				if (owner._backgroundColor != 0)
				{
					_paint.setColor(owner._backgroundColor);
					// The band spans from ascent to descent around the line's baseline and is
					// inset 1dp from each side of the cell.
					canvas.drawRect(cell._bounds.left + dp(1), y + _paint.ascent(), cell._bounds.right - dp(1), y + _paint.descent(), _paint);
				}
				// A font colour of 0 falls back to the shared text font colour.
				_paint.setColor(owner._fontColor != 0 ? owner._fontColor : _textFontColor);
				canvas.drawText(lines.get(i), cx, y, _paint);
				y += lineHeight;
			}
		}
	}

	/**
	 * Sets the colour first for every style. Each case then sets its own paint style; the icon and
	 * bold cases use no paint.
	 */
	private void drawMark(Canvas canvas, Cell cell, DateStyle style, int color, float lineWidth, float radius)
	{
		float cx = cell._bounds.centerX();
		float cy = cell._bounds.centerY();
		_paint.setColor(color);
		switch (style)
		{
			case circle:
				_paint.setStyle(Paint.Style.STROKE);
				_paint.setStrokeWidth(lineWidth);
				canvas.drawCircle(cx, cy, radius, _paint);
				break;
			case outline:
				_paint.setStyle(Paint.Style.STROKE);
				_paint.setStrokeWidth(lineWidth);
				// Inset by the line width so the stroke stays inside the cell and does not overlap
				// neighbouring cells or grid lines.
				canvas.drawRect(cell._bounds.left + lineWidth, cell._bounds.top + lineWidth,
						cell._bounds.right - lineWidth, cell._bounds.bottom - lineWidth, _paint);
				break;
			case shade:
				_paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(cell._bounds, _paint);
				break;
			case spot:
				// A filled disc behind the day number, inside any rings.
				_paint.setStyle(Paint.Style.FILL);
				_paint.setTextSize(_dateFontSize);
				// The disc radius is capped at the date font size, so small fonts get a small disc
				// inside the rings. The text size is set here only to read it back.
				canvas.drawCircle(cx, cy, Math.min(radius, _paint.getTextSize()), _paint);
				break;
			case icon:
				// The drawable is loaded on each draw and placed as a square of half the radius in
				// the cell's top-right corner.
				Drawable icon = getResources().getDrawable(R.drawable.calendar_view_today_icon, null);
				int size = (int) (radius / 2);
				icon.setBounds((int) cell._bounds.right - size, (int) cell._bounds.top, (int) cell._bounds.right, (int) cell._bounds.top + size);
				icon.draw(canvas);
				break;
			// Nothing is drawn here; drawCell switches to the bold typeface when this style
			// applies.
			case bold:
				// drawn with the day number
				break;
		}
	}

	private void drawGrid(Canvas canvas)
	{
		if (_gridStyle == GridStyle.none) return;
		_paint.setStyle(Paint.Style.STROKE);
		_paint.setStrokeWidth(_gridWidth);
		_paint.setColor(_gridColor);
		float top = headerHeight();
		float cellWidth = getWidth() / (float) COLUMNS;
		float cellHeight = (getHeight() - top) / ROWS;
		// Rows plus one horizontal lines: the first runs along the header's bottom edge and the
		// last along the view's bottom edge.
		if (_gridStyle == GridStyle.full || _gridStyle == GridStyle.horizontal)
		{
			for (int row = 0; row <= ROWS; row++)
				canvas.drawLine(0, top + row * cellHeight, getWidth(), top + row * cellHeight, _paint);
		}
		if (_gridStyle == GridStyle.full || _gridStyle == GridStyle.vertical)
		{
			// Vertical lines start at the header's bottom edge, so the header row has none.
			for (int col = 0; col <= COLUMNS; col++)
				canvas.drawLine(col * cellWidth, top, col * cellWidth, getHeight(), _paint);
		}
	}
}
