/*
 * Plain record for one navigation bar item's text, width, icon, colours and action.
 */
package com.garrorex.workoutjournal.data;

public class NavBarItem {
    public String text;
    public int width;
    public String iconName;
    public String iconColor;
    public String action;
    public String textColor;
}
