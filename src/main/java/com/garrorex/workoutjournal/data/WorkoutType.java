/*
 * Plain pairing of a numeric id and a name; the two-argument constructor sets both.
 */
package com.garrorex.workoutjournal.data;

public class WorkoutType {
    public int id;
    public String name;

    public WorkoutType(){}

    public WorkoutType(int order, String desc) {
        this.id= order;
        this.name= desc;
    }
}
