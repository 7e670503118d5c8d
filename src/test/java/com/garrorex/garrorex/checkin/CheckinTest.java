/*
 * Covers moving the membership card between phones, a refused check-in registration, a
 * registration that finishes while the screen is stopped, and the code the check-in screen shows.
 * Registration runs in the background and stores the secret key and member id that
 * AppUtil.GetCheckinValues reads back. The check-in screen rebuilds its code once a second from
 * that secret and the stored server-time offset. The test recomputes the same code with its own
 * time-based one-time password and base-32 helpers. @After destroys the check-in screen so its
 * refresh stops between tests.
 */
package com.garrorex.garrorex.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.TestBackend;
import com.TestSupport;
import com.garrorex.api.BarcodeRequest;
import com.garrorex.api.CustomerProfile;
import com.garrorex.api.Lib;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues2;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMembershipCardWidget;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.services.ServiceLib;

import backend.ClubSide;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class CheckinTest {

    /**
     * Set only by the code-display test. leave skips it when null.
     */
    private ActivityController<CheckinActivity> screen;

    /** The member leaves the check-in screen, which stops its once-a-second refresh. */
    @After
    public void leave() {
        if (screen != null) screen.pause().stop().destroy();
    }

    @Test
    public void memberMovesTheMembershipCardFromAnotherPhoneToThisOne() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        Context context = RuntimeEnvironment.getApplication();
        // Another device is registered first, with overwrite on, so this phone's tile has to ask
        // before taking the card over.
        BarcodeRequest otherPhone = new BarcodeRequest();
        otherPhone.DeviceID = "ana-other-phone";
        otherPhone.IsOverwriteExisting = true;
        assertEquals(0, new Lib().RegisterDeviceForCheckin(context, otherPhone).StatusCode);
        // The profile is fetched again after the other phone's registration, so the app's copy
        // names that other phone as the active device.
        new ServiceLib().getCustomerProfile(context);

        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        AlertDialog prompt = tapMembershipCard(home);
        assertTrue(shadowOf(prompt).getMessage().toString(), shadowOf(prompt).getMessage().toString().contains("activated on another device in the last 30 days"));
        // The positive button accepts the move, which registers this phone in the background.
        // Hence the settle.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();

        assertEquals(CheckinActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        CheckinValues2 stored = new AppUtil().GetCheckinValues();
        CustomerProfile server = (CustomerProfile) new Lib().GetCustomerProfile(context).Data;
        assertEquals(new AppUtil().GetDeviceId(context), server.ActiveQRDeviceId);
        assertFalse(stored.SecretKey.isEmpty());
        // The phone's stored secret and member id must match what the server now holds for the
        // member.
        assertEquals(server.SecretKey, stored.SecretKey);
        assertEquals(server.MobileBarcodeID, stored.MemberId);
    }

    /** A phone the server refuses to register (a lapsed membership) is not marked for check-in, and the refusal shows. */
    @Test
    public void refusedRegistrationShowsTheErrorAndMarksNothing() throws Exception {
        TestBackend.start();
        // Carla is expected to sign in but be refused registration, so the error shows and neither
        // preference is set.
        ClubSide.lapsedMemberCanSignIn();
        TestSupport.login("carla", "Passw0rd!");
        Activity terms = Robolectric.buildActivity(CheckinTermsActivity.class).setup().get();
        terms.findViewById(R.id.btnYes).performClick();
        TestSupport.settle();
        assertEquals(View.VISIBLE, terms.findViewById(R.id.txtError).getVisibility());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("private_preferences", 0);
        assertFalse(prefs.getBoolean("IsCustomerDeviceActiveForQRCode", false));
        assertNotEquals(1, prefs.getInt("IsCustomerQRActive", 0));
    }

    /** A registration that ends while the member is in another app still saves the code and opens the check-in screen. */
    @Test
    public void registrationEndingWhileAwayStillOpensTheCheckIn() throws Exception {
        TestSupport.login("dan", "Passw0rd!");
        ActivityController<CheckinTermsActivity> terms = Robolectric.buildActivity(CheckinTermsActivity.class).setup();
        terms.get().findViewById(R.id.btnYes).performClick();
        // Pausing and stopping before settle lets the background registration finish while the
        // screen is no longer in front.
        terms.pause().stop();
        terms.get().getWindow().getDecorView().setVisibility(View.INVISIBLE);                 // as the system hides a stopped screen
        TestSupport.settle();
        assertEquals(CheckinActivity.class.getName(), shadowOf(terms.get()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new AppUtil().GetCheckinValues().SecretKey.isEmpty());
    }

    @Test
    public void checkInScreenShowsTheCodeOfTheMembersSecretAtServerTime() throws Exception {
        TestSupport.login("dan", "Passw0rd!");
        Context context = RuntimeEnvironment.getApplication();
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        tapMembershipCard(home).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        // This reads away the intent from the first tap's registration, so the next read returns
        // what the second tap starts.
        shadowOf(home).getNextStartedActivity();
        // with the phone registered the tile opens the check-in screen
        tapMembershipCard(home);
        Intent checkin = shadowOf(home).getNextStartedActivity();
        assertEquals(CheckinActivity.class.getName(), checkin.getComponent().getClassName());

        screen = Robolectric.buildActivity(CheckinActivity.class, checkin).setup();
        TestSupport.settle();
        CheckinValues2 values = new AppUtil().GetCheckinValues();
        // ServerTimeDiff is phone seconds minus server seconds, as expected() subtracts it from
        // the phone's clock.
        long diff = context.getSharedPreferences("private_preferences", 0).getLong("ServerTimeDiff", 0);
        assertShows(screen.get(), values, diff);

        // the clock sync finds the phone 30 s ahead of the server: the code follows server time
        SharedPreferences prefs = context.getSharedPreferences("private_preferences", 0);
        // Adding 30 moves the server time used one full 30-second step back, so the one-time
        // password part of the code changes.
        prefs.edit().putLong("ServerTimeDiff", diff + 30).commit();
        String before = barcode(screen.get());
        // the once-a-second refresh, given up to 5 s; a clock sync of the app's own that is still
        // running may store its difference meanwhile, and the test's one is then put back
        for (int i = 0; i < 50 && !barcode(screen.get()).equals(expected(values, diff + 30)); i++) {
            if (prefs.getLong("ServerTimeDiff", 0) != diff + 30) prefs.edit().putLong("ServerTimeDiff", diff + 30).commit();
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotEquals(before, barcode(screen.get()));
        assertShows(screen.get(), values, diff + 30);
    }

    /** "@1", the TOTP and the minutes of the year at server time (4 base-32 digits each), then the member's barcode id. */
    private static void assertShows(Activity screen, CheckinValues2 values, long diff) throws Exception {
        // The code is computed before and after reading the screen. If a 30-second step ends in
        // between, either value is accepted.
        String first = expected(values, diff);
        String shown = barcode(screen);
        String last = expected(values, diff);
        assertTrue(shown + " vs " + first, shown.equals(first) || shown.equals(last));
        // The member id's base-32 text in capitals ends the code without padding, so its length
        // can vary.
        assertTrue(shown, shown.endsWith(Long.toString(values.MemberId, 32).toUpperCase()));
    }

    private static String barcode(Activity screen) {
        return ((TextView) screen.findViewById(R.id.barcode)).getText().toString();
    }

    private static String expected(CheckinValues2 values, long diff) throws Exception {
        // Server time in epoch seconds is the phone's clock minus the stored offset.
        long serverSeconds = Instant.now().getEpochSecond() - diff;
        ZonedDateTime server = Instant.ofEpochSecond(serverSeconds).atZone(ZoneOffset.UTC);
        // Minutes since 00:00 UTC on January 1 of the server's year. For example, 6000 seconds
        // into the year gives 100 minutes, which base32hex4 turns into "0034".
        long minutes = (serverSeconds - server.withDayOfYear(1).toLocalDate().atStartOfDay(ZoneOffset.UTC).toEpochSecond()) / 60;
        // The step is whole 30-second periods of server time. For example, 95 seconds gives step
        // 3.
        return "@1" + base32hex4(totp(values.SecretKey, serverSeconds / 30)) + base32hex4(minutes) + Long.toString(values.MemberId, 32).toUpperCase();
    }

    private static String base32hex4(long value) {
        // Left-padding with four zeros and keeping the last four characters gives a fixed width.
        // 100 becomes "34" in base 32 (3×32+4), then "0034". Both parts fit in four digits.
        String s = "0000" + Long.toString(value, 32).toUpperCase();
        return s.substring(s.length() - 4);
    }

    /** RFC 6238 with HMAC-SHA1 and 6 digits over the RFC 4648 base32 secret. */
    static int totp(String secret, long step) throws Exception {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
        // Each secret character carries 5 bits, so 16 characters give 80 bits, a 10-byte key.
        ByteBuffer key = ByteBuffer.allocate(secret.length() * 5 / 8);
        long buffer = 0;
        int bits = 0;
        for (char c : secret.toCharArray()) {
            // Characters are packed by their position in the alphabet. A byte is written whenever
            // 8 or more bits are waiting.
            buffer = (buffer << 5) | alphabet.indexOf(c);
            bits += 5;
            if (bits >= 8) {
                key.put((byte) (buffer >> (bits - 8)));
                bits -= 8;
            }
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.array(), "HmacSHA1"));
        // The step is hashed as an 8-byte big-endian counter.
        byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
        // HMAC-SHA1 gives 20 bytes. The low 4 bits of the last byte choose an offset from 0 to 15,
        // so h[o+3] stays inside the array.
        int o = h[19] & 0xf;
        // The top bit of the 4 bytes read is cleared so the int is non-negative. Modulo 1000000
        // then keeps 6 digits, which fit in four base-32 digits.
        return (((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff)) % 1000000;
    }

    /** Taps the home page's membership-card tile; returns the prompt it shows, if any. */
    private static AlertDialog tapMembershipCard(Activity home) throws Exception {
        // Resetting first means getLatestDialog returns only a dialog this tap showed, or null
        // when the tap started a screen instead.
        ShadowDialog.reset();
        // The tile is found by its class anywhere in the home page's window. The button inside it
        // is what the member taps.
        HomepageTileMembershipCardWidget tile = TestSupport.find(home.getWindow().getDecorView(), HomepageTileMembershipCardWidget.class);
        tile.findViewById(R.id.btnAction).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
