/*
 * Request body for SaveCustomerWorkoutLists, holding workouts, activities, sets and responses as
 * four flat lists that each start empty rather than null.
 */
package com.garrorex.workoutjournal.api;

import java.io.Serializable;
import java.util.ArrayList;

public class WorkoutLogArray implements Serializable {
    
    public  ArrayList<WorkoutActivity> workoutActivities = new ArrayList<WorkoutActivity>();
    
    public  ArrayList<WorkoutResponse> workoutResponses = new ArrayList<WorkoutResponse>();
    
    public  ArrayList<Workout> workouts = new ArrayList<Workout>();
    
    public  ArrayList<WorkoutSet> workoutSets = new ArrayList<WorkoutSet>();
}
