/*
 * Holds the points, color and line width of one data set. GraphView reads these package fields
 * directly when drawing. getPoints returns the list itself, so changes made through it show on the
 * next draw. A point's label is stored, but the drawing code reads only x and y.
 */
package com.rensavia.graphview;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * One set of points for GraphView, drawn in one color.
 */
public class Series {
    public static class Point {
        public int x;
        public int y;
        public String label;

        public Point(int x, int y, String label) {
            this.x = x;
            this.y = y;
            this.label = label;
        }
    }

    /**
     * Kept in insertion order; GraphView draws the bars in this order.
     */
    ArrayList<Point> points = new ArrayList<Point>();
    int color = Color.BLUE;
    /**
     * Used as the stroke width around each filled bar.
     */
    int lineWidth = 1;

    public void addPoint(int x, int y, String label) {
        points.add(new Point(x, y, label));
    }

    public ArrayList<Point> getPoints() {
        return points;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }
}
