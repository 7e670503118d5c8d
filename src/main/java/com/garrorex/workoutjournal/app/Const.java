/*
 * String constants shared across the workout journal: preference keys, names of files saved on the
 * device, Extra_ keys, and keys for sync timing values.
 */
package com.garrorex.workoutjournal.app;

public class Const {
    /**
     * The string value is what gets stored, not the constant name; for example,
     * Preference_DoNotAsk stores under DoNotAskBasicProfile, so changing a value loses data saved
     * under the old one.
     */
    public static final String Preference_Started = "Let's Started";
    public static final String Preference_DoNotAsk = "DoNotAskBasicProfile";
    public static final String Preference_Upgraded = "Upgraded";
    public static final String Preference_FirstRun = "FirstRun";

    public static final String FileName_SurverInprogress = "savedSurvey";


    public static final String Extra_FormID = "FormID" ;
    public static final String Extra_CATID = "CategoryID";

    public static final String Extra_WorkoutParameters = "Extra_WorkoutParameters";
    public static final String Extra_WorkoutNew = "Extra_WorkoutNew";

    public static final String Extra_WorkoutId = "Extra_WorkoutId";
    public static final String Extra_IsHistory = "Extra_IsHistory";

    public static final String Extra_ResponseID = "Extra_ResponseID";
    public static final String Extra_PrevResponseID = "Extra_PrevResponseID";

    /**
     * AppLib checks OpenWorkout and OpenTemplate to tell whether a workout or template is
     * unfinished; renaming either means files saved under the old name are no longer found.
     */
    public static final String FileName_OpenWorkout = "OpenWorkout";
    public static final String FileName_OpenWorkoutPrevious = "OpenWorkoutPrevious";
    public static final String FileName_OpenTemplate = "OpenTemplate";

    public static final String FileName_UserPreferences = "UserPreferences";

    public static final String PTCalendar_LastChecked = "PTCalendar_LastCheck";
    public static final String ServerTimeDiff = "ServerTimeDiff";

    public static final String WORKOUT_LASTUPLOADTIME = "WORKOUT_LASTUPLOADTIME";

}
