package com;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric runs every test in a new application with new files, but in the same JVM, so the
 * app's static singletons would still hold the previous test's context and database paths. Before
 * each test this clears them, as starting a new process on a phone does.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    private static final String[][] SINGLETONS = {
            {"com.garrorex.app.ClubDBOpenHelper", "mInstance"},
            {"com.garrorex.app.PostalCodeDBOpenHelper", "mInstance"},
            {"com.garrorex.app.ImagesDBOpenHelper", "_instance"},
            {"com.garrorex.app.BannersOpenHelper", "_instance"},
            {"com.garrorex.app.ReservationsDBOpenHelper", "_instance"},
            {"com.garrorex.app.NotificationsOpenHelper", "_instance"},
            {"com.garrorex.app.TrackingDBOpenHelper", "_instance"},
            {"com.garrorex.app.EmployeePhotoDBOpenHelper", "_instance"},
            {"com.garrorex.app.WorkoutCalendarDBOpenHelper", "_instance"},
            {"com.garrorex.app.PTVideoDBOpenHelper", "_instance"},
            {"com.garrorex.workoutjournal.app.WorkoutDataOpenHelper", "_instance"},
            {"com.garrorex.workoutjournal.app.QuestionResponseDBOpenHelper", "_instance"},
            {"androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance"},
            {"com.lib.AnalyticsLib", "activities"},
            {"com.lib.AnalyticsLib", "mFirebaseAnalytics"},
            {"com.lib.AnalyticsLib", "GoogleAnalyticsEnabled"},
            {"com.google.firebase.analytics.FirebaseAnalytics", "instance"},
    };

    @Override
    public void onSetupApplicationState() {
        for (String[] singleton : SINGLETONS) {
            try {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof Map) ((Map<?, ?>) value).clear();
                else field.set(null, field.getType() == boolean.class ? (Object) false : null);
            } catch (ReflectiveOperationException notThere) {
                throw new IllegalStateException("no singleton " + singleton[0] + "." + singleton[1], notThere);
            }
        }
    }
}
