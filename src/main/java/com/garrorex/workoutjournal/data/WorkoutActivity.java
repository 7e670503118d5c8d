/*
 * Serializable description of an exercise: id, description, the form it uses and the body part it
 * works.
 */
package com.garrorex.workoutjournal.data;

import java.io.Serializable;

public class WorkoutActivity implements Serializable {
	private static final long serialVersionUID = 1L;
    public int activityId;
    public String description;
    public int formId;
    public String bodyPart;

    public WorkoutActivity(){}

    /**
     * Fills all four fields in one call.
     */
    public WorkoutActivity(int id, String desc, int formId, String bodyPart) {
        this.activityId= id;
        this.description= desc;
        this.formId= formId;
        this.bodyPart= bodyPart;
    }
}
