/*
 * Checks the handling of a class-search link tapped in an e-mail. The test resolves a browsable
 * VIEW intent through the package manager to find which activity the system would pick. It then
 * launches that activity and checks that it finishes itself after starting the reservation screen
 * on the classes tab, with the type passed on.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.garrorex.garrorex.reserve.ReserveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmailLinkReceiverTest {

    /** A class-search link tapped in an e-mail: the system picks the app's link screen, which opens the class search. */
    @Test
    public void findClassLinkOpensTheClassSearchForItsType() throws Exception {
        TestBackend.start();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.esporta.example/findclass?type=Yoga+Flow")).addCategory(Intent.CATEGORY_BROWSABLE);
        // The intent is resolved through the app's manifest intent filters, as the system would do
        // for a tapped link.
        ComponentName handler = view.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        assertEquals(EmailLinkReceiver.class.getName(), handler.getClassName());
        // Setting the component makes the launch go to exactly the resolved activity.
        Activity receiver = Robolectric.buildActivity(EmailLinkReceiver.class, view.setComponent(handler)).setup().get();
        assertTrue(receiver.isFinishing());

        Intent search = shadowOf(receiver).getNextStartedActivity();
        assertEquals(ReserveActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(ReserveActivity.ReserveTabs.classes, search.getSerializableExtra("tab"));
        // The "+" in the query is expected to reach the search screen as "%20", not as a decoded
        // space.
        assertEquals("Yoga%20Flow", search.getStringExtra("type"));
    }
}
