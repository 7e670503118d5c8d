/*
 * Covers sharing the stored login between this app and a sibling app over a Messenger. The first
 * test plays the sibling's MessengerService by registering a Handler whose binder answers any bind
 * to that component. It then checks that accepting the guest home's migrate prompt logs the member
 * in with the sibling's username, password and digital PIN. The second test asks this app's own
 * MessengerService for its login and checks that the reply is encrypted with credential_key. It
 * also checks that a caller whose uid maps to an unknown package gets no reply.
 */
package com.garrorex.services;

import static com.garrorex.garrorex.login.Screens.click;
import static com.garrorex.garrorex.login.Screens.dialog;
import static com.garrorex.garrorex.login.Screens.homeTexts;
import static com.garrorex.garrorex.login.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.TestSupport;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lib.EncryptionLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MigrateTest {

    /** The sibling app holds Dan's login and PIN; the guest home offers to bring them over. */
    @Test
    public void loginIsMigratedFromTheSiblingApp() throws Exception {
        TestSupport.registerDevice();
        Application app = RuntimeEnvironment.getApplication();
        // Both sides encrypt credentials with this shared resource key, and the migrated login is
        // expected to come out decrypted.
        String key = app.getString(R.string.credential_key);
        Bundle siblingLogin = new Bundle();
        siblingLogin.putString("status", "ok");
        siblingLogin.putString("username", new EncryptionLib().EncryptString(key, "dan"));
        siblingLogin.putString("password", new EncryptionLib().EncryptString(key, "Passw0rd!"));
        // The sibling reports a logged-in member and a digital PIN tied to customer 1004.
        siblingLogin.putBoolean("loggedIn", true);
        siblingLogin.putString("DigitalPin", "2468");
        siblingLogin.putInt("DigitalPinCustomerId", 1004);
        Messenger sibling = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                // Whatever is asked, the reply goes to the asker's replyTo with what 2 and the
                // login bundle; a failed send fails the test.
                Message reply = Message.obtain(null, 2);
                reply.setData(siblingLogin);
                try { m.replyTo.send(reply); } catch (RemoteException e) { throw new AssertionError(e); }
            }
        });
        // From here on, binding to the sibling's MessengerService component yields this Handler's
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.garrorex.esporta", "com.garrorex.services.MessengerService"), sibling.getBinder());
        // Setting Migrate_ESP_LAF to Y in the club database is what the home screen needs before
        // it shows the migrate prompt.
        ClubDBOpenHelper.getInstance(app).DB().execSQL("update DynamicText set Description='Y' where TextId='Migrate_ESP_LAF'");

        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        List<String> prompt = TestSupport.texts(dialog());
        assertTrue(prompt.toString(), prompt.contains("Migrate To LA Fitness App"));
        click(dialog(), "Yes");
        // Yes starts MigrateActivity from the home screen; settling lets it finish the exchange
        // with the sibling before the login is checked.
        Activity migrate = next(home, MigrateActivity.class);
        TestSupport.settle();

        Lib lib = new Lib();
        assertTrue(lib.IsUserLoggedIn(app));
        assertEquals("dan", lib.GetUser(app).Username);
        assertEquals("2468", lib.getDigitalPin().DigitPin);
        List<String> texts = homeTexts(migrate);
        // After migration, the home screen shows the membership card.
        assertTrue(texts.toString(), texts.contains("Membership card"));
    }

    @Test
    public void storedLoginIsHandedOnlyToASiblingApp() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        Context context = RuntimeEnvironment.getApplication();
        // onBind returns the Messenger binder a client would get from bindService.
        IBinder binder = Robolectric.setupService(MessengerService.class).onBind(new Intent());
        List<Bundle> replies = new ArrayList<>();
        Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) { replies.add(m.getData()); }
        });
        // This app's own package is one of the four siblings.
        Message ask = Message.obtain(null, MessengerService.MSG_GET_LOGIN);
        ask.replyTo = replyTo;
        new Messenger(binder).send(ask);
        // Idling delivers the request to the service and its reply to replyTo.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, replies.size());
        assertEquals("ok", replies.get(0).getString("status"));
        String key = context.getString(R.string.credential_key);
        assertEquals("ana", new EncryptionLib().DecryptString(key, replies.get(0).getString("username")));
        // Username and password leave encrypted and decrypt with the same resource key.
        assertEquals("Passw0rd!", new EncryptionLib().DecryptString(key, replies.get(0).getString("password")));

        // Any other package gets no answer.
        shadowOf(context.getPackageManager()).setNameForUid(4321, "com.example.other");
        // Calls now appear to come from uid 4321, which the package manager names
        // com.example.other.
        ShadowBinder.setCallingUid(4321);
        ask = Message.obtain(null, MessengerService.MSG_GET_LOGIN);
        ask.replyTo = replyTo;
        new Messenger(binder).send(ask);
        shadowOf(Looper.getMainLooper()).idle();
        // Still one reply, so the unknown caller got nothing.
        assertEquals(1, replies.size());
    }
}
