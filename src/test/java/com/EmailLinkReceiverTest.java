package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garrorex.garrorex.reserve.ReserveActivity;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmailLinkReceiverTest {

    /** A link tapped in an e-mail: the system picks the app's screen for it, which starts the next one. */
    static Intent follow(String link) {
        Context context = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ComponentName handler = view.resolveActivity(context.getPackageManager());
        assertEquals(EmailLinkReceiver.class.getName(), handler.getClassName());
        Activity receiver = Robolectric.buildActivity(EmailLinkReceiver.class, view.setComponent(handler)).setup().get();
        assertTrue(receiver.isFinishing());
        return shadowOf(receiver).getNextStartedActivity();
    }

    @Test
    public void emailLinksOpenTheClubsClassesAndTheClassSearch() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        Intent club = follow("https://app.esporta.example/clubclassscreen?clubid=2");
        assertEquals(ClubDetailActivity.class.getName(), club.getComponent().getClassName());
        assertEquals("2", club.getStringExtra("selectedClub"));
        assertEquals(2, club.getIntExtra("deeplinktab", 0));
        Activity screen = Robolectric.buildActivity(ClubDetailActivity.class, club).setup().get();
        TestSupport.settle();
        List<String> texts = TestSupport.texts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Dallas - Lakewood"));

        Intent search = follow("https://app.esporta.example/findclass?type=Yoga+Flow");
        assertEquals(ReserveActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Yoga%2bFlow", search.getStringExtra("type"));
    }
}
