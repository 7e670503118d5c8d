package com;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrorex.api.ApiCallResults;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;
import com.garrorex.services.LafFirebaseMessagingService;
import com.garrorex.services.ServiceLib;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * What the tests share: the stand-in backend, waiting for the app's background calls, the texts
 * a screen shows, and a member signed in the way LoginFragment signs one in.
 */
public final class TestSupport {

    /** Lets the app's background calls finish and their results reach the screen. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible TextViews (buttons included) under view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** The push service hands the app its token, which registers the device with the backend. */
    public static void registerDevice() throws Exception {
        TestBackend.start();
        Robolectric.setupService(LafFirebaseMessagingService.class).onNewToken("token-" + System.nanoTime());
        if (!RuntimeEnvironment.getApplication().getSharedPreferences("private_preferences", Context.MODE_PRIVATE).getBoolean("DeviceRegistered", false)) {
            throw new IllegalStateException("device not registered");
        }
    }

    /** Registers the device and signs the member in, as LoginFragment does. */
    public static void login(String username, String password) throws Exception {
        TestBackend.start();
        Context context = RuntimeEnvironment.getApplication();
        registerDevice();
        Lib lib = new Lib();
        ApiCallResults result = lib.Login(context, username, password);
        if (!result.Success) throw new IllegalStateException("login refused: " + result.Message);
        lib.SetLoggedInFlag(context, true);
        MemberAccount account = lib.GetUser(context);
        account.Username = username;
        account.Password = password;
        lib.SaveUser(context, account);
        new ServiceLib().getCustomerProfile(context);
    }

    /** Each database helper of the app and the static field that holds its one instance. */
    private static final String[][] DATABASE_HELPERS = {
            {"com.garrorex.app.BannersOpenHelper", "_instance"}, {"com.garrorex.app.ClubDBOpenHelper", "mInstance"},
            {"com.garrorex.app.EmployeePhotoDBOpenHelper", "_instance"}, {"com.garrorex.app.HomepageDBOpenHelper", "mInstance"},
            {"com.garrorex.app.ImagesDBOpenHelper", "_instance"}, {"com.garrorex.app.NotificationsOpenHelper", "_instance"},
            {"com.garrorex.app.PostalCodeDBOpenHelper", "mInstance"}, {"com.garrorex.app.PTVideoDBOpenHelper", "_instance"},
            {"com.garrorex.app.ReservationsDBOpenHelper", "_instance"}, {"com.garrorex.app.TrackingDBOpenHelper", "_instance"},
            {"com.garrorex.app.WorkoutCalendarDBOpenHelper", "_instance"}, {"com.garrorex.workoutjournal.app.WorkoutDataOpenHelper", "_instance"},
            {"com.garrorex.workoutjournal.app.QuestionResponseDBOpenHelper", "_instance"}, {"com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper", "mInstance"}};

    /**
     * The app keeps one helper per database for the life of its process. Robolectric gives each
     * test new files but keeps the classes, so a helper made in an earlier test still reads that
     * test's files. Call first in a test (e.g. from @Before) to start from this test's files.
     */
    public static void freshDatabases() throws Exception {
        for (String[] helper : DATABASE_HELPERS)
            ReflectionHelpers.setStaticField(Class.forName(helper[0]), helper[1], null);
    }
}
