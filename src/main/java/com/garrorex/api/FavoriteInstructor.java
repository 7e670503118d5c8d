/*
 * A favorite instructor id with an int IsActive flag and create and modified dates.
 */
package com.garrorex.api;

public class FavoriteInstructor {
    public int InstructorId;
    public int IsActive;
    public String CreateDate;
    public String ModifiedDate;
}
