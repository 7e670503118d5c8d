/*
 * Draws a bar chart from a list of Series, with optional axis labels and horizontal grid lines.
 * Every setter stores its value and invalidates the view, and onDraw recomputes everything from
 * the stored state. onDraw first narrows the padded area to a plot box, leaving room for labels.
 * It then finds the x range and the y top from all points, draws the grid and axes, draws one
 * filled rectangle per point, and finally draws the label lists spaced by their own counts. The
 * label lists are independent of the points and the x slots.
 */
package com.rensavia.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Bar chart of the series it is given. Each x value from the lowest (or 0) to the highest has a
 * slot; a point is a bar in its slot, as high as its y value against the y maximum. Axis labels
 * are spread evenly along their axis.
 */
public class GraphView extends View {

    /**
     * The ordinal sets the gap between bars as a fraction of the slot width: None 0, Small 10%,
     * Medium 20% and Large 30%.
     */
    public enum barcodeSeperation {
        None, Small, Medium, Large
    }

    ArrayList<Series> series = new ArrayList<Series>();
    ArrayList<String> xAxisLabels = new ArrayList<String>();
    ArrayList<String> yAxisLabels = new ArrayList<String>();
    boolean labelXAxis = true;
    boolean labelYAxis = true;
    boolean horizontalGridLines = false;
    /**
     * Grid line spacing is the screen's vertical dots per inch divided by this; 0 or less draws no
     * grid.
     */
    int horizontalLinesPerIn = 4;
    /**
     * Only a value above 0 replaces the top found from the points.
     */
    int yMax = 0;
    /**
     * When true, the x range starts at 0 whatever the lowest x value is.
     */
    boolean zeroBaseXAxis = true;
    barcodeSeperation separation = barcodeSeperation.Small;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphView(Context context) {
        super(context);
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void ClearData() {
        series.clear();
        xAxisLabels.clear();
        yAxisLabels.clear();
        invalidate();
    }

    public void AddSeries(Series s) {
        series.add(s);
        invalidate();
    }

    public void addXAxisLabel(String label) {
        xAxisLabels.add(label);
        invalidate();
    }

    public void addYAxisLabel(String label) {
        yAxisLabels.add(label);
        invalidate();
    }

    public void setLabelXAxis(boolean labelXAxis) {
        this.labelXAxis = labelXAxis;
        invalidate();
    }

    public void setLabelYAxis(boolean labelYAxis) {
        this.labelYAxis = labelYAxis;
        invalidate();
    }

    public void setHorizontalGridLines(boolean horizontalGridLines) {
        this.horizontalGridLines = horizontalGridLines;
        invalidate();
    }

    public void setHorizontalLinesPerIn(int horizontalLinesPerIn) {
        this.horizontalLinesPerIn = horizontalLinesPerIn;
        invalidate();
    }

    /**
     * 0 (the default) takes the highest y value of the series.
     */
    public void setYMax(int yMax) {
        this.yMax = yMax;
        invalidate();
    }

    public void zeroBaseXAxis(boolean zeroBase) {
        this.zeroBaseXAxis = zeroBase;
        invalidate();
    }

    public void setBarchartSeparation(barcodeSeperation separation) {
        this.separation = separation;
        invalidate();
    }

    /**
     * With wrap_content the chart is 150dp high.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps 150dp (for example 300px at density 2) unless the parent requires an
        // exact height or allows less.
        int height = resolveSize((int) (150 * getResources().getDisplayMetrics().density), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 12sp in pixels; the label spacing and the room reserved for labels are all multiples of
        // this.
        float textSize = 12 * getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(textSize);

        float left = getPaddingLeft();
        // Half a text height is kept above the plot so the top y label, which is centred on the
        // top line, is not cut off.
        float top = getPaddingTop() + textSize / 2;
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (labelYAxis) {
            float widest = 0;
            for (String label : yAxisLabels) {
                widest = Math.max(widest, paint.measureText(label));
            }
            // The y labels are right-aligned against the axis, so the plot starts after the widest
            // one plus half a text height.
            left += widest + textSize / 2;
        }
        if (labelXAxis) {
            // Reserves one and a half text heights below the x axis; the x label baselines sit 1.2
            // text heights down inside that band.
            bottom -= textSize * 1.5f;
        }
        float height = bottom - top;
        float width = right - left;
        // An area too small for a plot draws nothing at all, not even the axes.
        if (height <= 0 || width <= 0) {
            return;
        }

        // With no points, xMin stays above xMax and the bar step is skipped.
        int xMin = Integer.MAX_VALUE;
        int xMax = Integer.MIN_VALUE;
        // Starting at 0 means negative y values never set the top. If every y is 0 or less and
        // yMax is unset, no bars are drawn.
        int yTop = 0;
        for (Series s : series) {
            for (Series.Point p : s.points) {
                xMin = Math.min(xMin, p.x);
                xMax = Math.max(xMax, p.x);
                yTop = Math.max(yTop, p.y);
            }
        }
        // Example: points at x 3 to 5 give 6 slots (0 to 5) here, or 3 slots with this option off.
        if (zeroBaseXAxis) {
            xMin = 0;
        }
        if (yMax > 0) {
            yTop = yMax;
        }

        // grid and axes
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.LTGRAY);
        if (horizontalGridLines && horizontalLinesPerIn > 0) {
            // Example: ydpi 320 and 4 lines per inch give a step of 80px. Lines run upward from
            // one step above the x axis and stop before reaching the top.
            float step = getResources().getDisplayMetrics().ydpi / horizontalLinesPerIn;
            for (float y = bottom - step; y > top; y -= step) {
                canvas.drawLine(left, y, right, y, paint);
            }
        }
        paint.setColor(Color.GRAY);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        // bars
        if (xMin <= xMax && yTop > 0) {
            // Example: xMin 0, xMax 4 and a width of 500 give 5 slots of 100px. With Small, the
            // gap is 10px, so each bar is 90px wide and begins 5px into its slot.
            int slots = xMax - xMin + 1;
            float slotWidth = width / slots;
            float gap = slotWidth * separation.ordinal() * 0.1f;
            for (Series s : series) {
                paint.setColor(s.color);
                // FILL_AND_STROKE adds half the line width on each side of the rectangle, so wide
                // lines can close the gap.
                paint.setStrokeWidth(s.lineWidth);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                for (Series.Point p : s.points) {
                    float barLeft = left + (p.x - xMin) * slotWidth + gap / 2;
                    // y is capped at yTop, so taller points end at the top line. Example: yTop 10,
                    // y 5 and a 200px plot put the bar top 100px above the axis.
                    float barTop = bottom - height * Math.min(p.y, yTop) / yTop;
                    canvas.drawRect(barLeft, barTop, barLeft + slotWidth - gap, bottom, paint);
                }
            }
        }

        // labels
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        if (labelYAxis && yAxisLabels.size() > 0) {
            paint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i < yAxisLabels.size(); i++) {
                // The first label sits on the x axis and the last on the top line, spaced evenly
                // between. Example: 3 labels over 200px go at 0, 100 and 200px up. A single label
                // goes on the axis.
                float y = yAxisLabels.size() == 1 ? bottom : bottom - height * i / (yAxisLabels.size() - 1);
                // A quarter text height clear of the axis; moving the baseline down a third of the
                // text height roughly centres the text on its line.
                canvas.drawText(yAxisLabels.get(i), left - textSize / 4, y + textSize / 3, paint);
            }
        }
        if (labelXAxis && xAxisLabels.size() > 0) {
            paint.setTextAlign(Paint.Align.CENTER);
            // The width is split evenly by the number of labels, not by bar slots. Example: 4
            // labels over 400px are centred at 50, 150, 250 and 350.
            float labelWidth = width / xAxisLabels.size();
            for (int i = 0; i < xAxisLabels.size(); i++) {
                canvas.drawText(xAxisLabels.get(i), left + labelWidth * (i + 0.5f), bottom + textSize * 1.2f, paint);
            }
        }
    }
}
