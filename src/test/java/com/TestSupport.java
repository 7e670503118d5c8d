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

    /** The first view of the given type under view (a home tile, say), or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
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
}
