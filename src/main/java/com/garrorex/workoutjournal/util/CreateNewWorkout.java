/*
 * Builds the workout that the user is about to edit, and stores it as the open workout. create()
 * either copies a template from WorkoutDataOpenHelper, when parameters.parentId is set, or starts
 * a blank WorkoutData. It then stamps the creation time, the appointment and parent ids, a name
 * and start/end dates, and saves the result under the "OpenWorkout" key. The context must be set
 * before create() runs, either by assigning the field or by calling create(Context).
 * createTemplate() builds and stores an empty template instead and does not read the parameters.
 */
package com.garrorex.workoutjournal.util;

import android.content.Context;

import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.app.WorkoutDataOpenHelper;
import com.garrorex.workoutjournal.data.WorkoutData;

import java.util.Calendar;
import java.util.Date;

public class CreateNewWorkout {
    public CreateNewWorkoutParameters parameters;

    public Context context;

    private boolean forPT;
    private boolean fromExisting;

    public CreateNewWorkout() {
        parameters = new CreateNewWorkoutParameters();
        forPT = false;
        fromExisting = false;
    }

    public WorkoutData create() {
        // Without a context nothing can be loaded or saved, so callers get null and must handle
        // it.
        if (this.context == null) return null;

        WorkoutData workout;
        // A non-empty parent id means "copy an existing template"; the default empty string
        // selects a blank workout.
        if (parameters.parentId.length() > 0) fromExisting = true;

        // Any positive appointment id marks the workout as a personal-training session.
        if (parameters.appointmentId > 0) forPT = true;

        if (fromExisting)
            workout = WorkoutDataOpenHelper.getInstance(context).getNewWorkoutFromTemplate(parameters.parentId);
        else {
            workout = new WorkoutData();
            if (forPT) {
                workout.AppointmentId = parameters.appointmentId;
                workout.SourceID = parameters.appointmentId;
            }
        }
        // These assignments run after either branch, so they overwrite any ids the template
        // carried. For example, appointmentId 0 leaves AppointmentId and SourceID at 0.
        workout.DeviceCreateDate = Lib.currentDateTime();
        workout.AppointmentId = parameters.appointmentId;
        workout.ParentWorkoutID = parameters.parentId;
        workout.SourceID = parameters.appointmentId;

        if (forPT) {
            workout.Name = "Personal Training";
            workout.createdForAppointment = true;
        } else {
            workout.Name = "Workout";
        }


        // An empty startDate falls through to the else branch, which starts the workout at its
        // creation time.
        if (parameters.startDate.length() > 0) {
            Calendar cal = Calendar.getInstance();
            int dayNow = cal.get(Calendar.DATE);
            int monthNow = cal.get(Calendar.MONTH);
            int yearNow = cal.get(Calendar.YEAR);
            Date startDate = Lib.getDateFromAPIDate(parameters.startDate);
            // A string that cannot be parsed as a date is kept verbatim together with the given
            // end date.
            if (startDate == null) {
                workout.StartDate = parameters.startDate;
                workout.EndDate = parameters.endDate;
            }
            else {
                cal.setTimeInMillis(startDate.getTime());
                // A start date other than today is reduced to midnight of that day
                if ((dayNow != cal.get(Calendar.DATE)) ||
                        (monthNow != cal.get(Calendar.MONTH)) ||
                        (yearNow != cal.get(Calendar.YEAR))) {
                    workout.StartDate = Lib.formateDateForAPIShort(startDate) + " 00:00:00";
                    // End equals start here, so the caller's endDate is ignored for any day other
                    // than today.
                    workout.EndDate = workout.StartDate;
                } else {
                    workout.StartDate = parameters.startDate;
                    workout.EndDate = parameters.endDate;
                }
            }
        } else
        {
            Calendar cal = Calendar.getInstance();
            // An unset end date is stored as an empty string.
            workout.StartDate = workout.DeviceCreateDate;
            workout.EndDate = "";
        }
        new Util().SaveObject(this.context, "OpenWorkout", workout);
        return workout;
    }

    public WorkoutData create(Context context){
        this.context = context;
        return create();
    }

    /**
     * The template gets empty dates and is stored under a separate "OpenTemplate" key, so it does
     * not replace the open workout.
     */
    public WorkoutData createTemplate(Context context) {
        WorkoutData workout = new WorkoutData();
        workout.WorkoutType = 2;
        workout.Name = "Template";
        workout.StartDate = "";
        workout.EndDate = "";
        workout.DeviceCreateDate = Lib.currentDateTime();
        new Util().SaveObject(context, "OpenTemplate", workout);
        return workout;
    }

}
